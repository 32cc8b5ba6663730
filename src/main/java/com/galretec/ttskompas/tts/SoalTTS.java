/*
 * Collects one puzzle's clues in two lists, mendatar and menurun, in the order they are added,
 * along with the column and row counts given to the constructor.
 */
package com.galretec.ttskompas.tts;

import java.util.ArrayList;

public class SoalTTS {
    public ArrayList<Soal> soalMendatar;
    public ArrayList<Soal> soalMenurun;

    public int nRow;
    public int nCol;

    public SoalTTS(int col, int row) {
        soalMendatar = new ArrayList<Soal>();
        soalMenurun = new ArrayList<Soal>();
        nCol = col;
        nRow = row;
    }

    public void addMendatar(Soal soal) {
        soalMendatar.add(soal);
    }

    public void addMenurun(Soal soal) {
        soalMenurun.add(soal);
    }
}
