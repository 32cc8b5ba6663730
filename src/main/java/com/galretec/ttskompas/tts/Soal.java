/*
 * Holds one clue: its direction, number, question, answer, and the column and row of its first
 * cell. The answer's length sets how many cells the word covers.
 */
package com.galretec.ttskompas.tts;

public class Soal {
    public enum TipeSoal {
        mendatar,
        menurun
    }

    public TipeSoal tipeSoal;
    public int Number;
    public String Question;
    public String Answer;
    public int Column;
    public int Row;

    public Soal(TipeSoal tipe,int number, String question, String answer, int col, int row) {
        tipeSoal = tipe;
        Number = number;
        Question = question;
        Answer = answer;
        Column = col;
        Row = row;
    }
}
