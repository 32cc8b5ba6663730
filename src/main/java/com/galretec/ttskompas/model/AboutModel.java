package com.galretec.ttskompas.model;

import com.radyalabs.json.JSONArray;
import com.radyalabs.json.JSONObject;

import java.util.ArrayList;

public class AboutModel {
    public String name_title;
    public String name_description;
    public String name_version;
    public String name_releaseDate;

    /**
     * Holds one entry per element of the "content" array, in array order, each taken from that
     * element's "description" key; for example, a content array of three objects gives a list of
     * size 3.
     */
    public ArrayList<String> contents;

    public String web_greet;
    public String web_name;
    public String web_uri;

    public String signature_greet;
    public String signature_description;
    public String copyright;

    public String developerName;
    public String developerUri;
    public String developerImageUri;

    public String publisherName;
    public String publisherUri;
    public String publisherImageUri;

    /**
     * The has() check guards only the outer wrapper; inside it, each section and key is read
     * without any check.
     */
    public AboutModel(JSONObject aboutJson) {
        if(aboutJson.has("KompasTTSAboutApp")) {
            JSONObject json = aboutJson.getJSONObject("KompasTTSAboutApp");

            //name
            JSONObject json_name = json.getJSONObject("name");
            this.name_title = json_name.getString("title");
            this.name_description = json_name.getString("description");
            this.name_version = json_name.getString("version");
            this.name_releaseDate = json_name.getString("releasedate");

            //content
            this.contents = new ArrayList<String>();
            JSONArray cont = json.getJSONArray("content");
            if (cont != null) {
                for(int i=0;i<cont.length();i++) {
                    JSONObject desc = cont.getJSONObject(i);
                    this.contents.add(desc.getString("description"));
                }
            }

            //web
            JSONObject json_web = json.getJSONObject("web");
            this.web_greet = json_web.getString("greet");
            this.web_name = json_web.getString("name");
            this.web_uri = json_web.getString("uri");

            //signature
            JSONObject json_sign = json.getJSONObject("signature");
            this.signature_greet = json_sign.getString("greet");
            this.signature_description = json_sign.getString("description");

            //copyright
            JSONObject json_copyright = json.getJSONObject("copyright");
            this.copyright = json_copyright.getString("description");

            //developer
            JSONObject json_dev = json.getJSONObject("developer");
            // Developer and publisher keys are capitalised ("Name", "Uri", "ImageUrl"), unlike the
            // lowercase keys in the other sections, and the image field reads "ImageUrl" rather
            // than "ImageUri".
            this.developerName = json_dev.getString("Name");
            this.developerUri = json_dev.getString("Uri");
            this.developerImageUri = json_dev.getString("ImageUrl");

            //publisher
            JSONObject json_pub = json.getJSONObject("publisher");
            this.publisherName = json_pub.getString("Name");
            this.publisherUri = json_pub.getString("Uri");
            this.publisherImageUri = json_pub.getString("ImageUrl");
        }
    }
}
