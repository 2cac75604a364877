/*
 * Lets a grade spinner show only the entries from a chosen position onwards, while the full lists
 * stay available for mapping indices back. The constructor copies the parent's grade-number, grade
 * and colour arrays. setPositionFirstSpinner then replaces the live arrays with a suffix of those
 * copies. A combined position counts number entries first and grade entries after them, starting
 * at 1. selectionRealPosition and positionToSelection convert between an index in the trimmed
 * lists and an index in the full lists by adding or subtracting the count of dropped entries;
 * index 0 maps to itself.
 */
package com.welrera.pablo.pasos.adapters;

import android.content.Context;

import java.util.Arrays;

/**
 * Grade adapter whose entries can be narrowed down to those from a given position onwards.
 */
public class GradeSpinnerAdapterFiltered extends GradeSpinnerAdapter {

    /**
     * Untouched copies taken at construction. Every later trim slices from these, so repeated
     * calls never compound.
     */
    private String[] originalGrades;
    private String[] originalGradesNumbers;

    private int[] originalColours;


    public GradeSpinnerAdapterFiltered(Context context) {
        super(context);
        originalGrades = grades.clone();
        originalGradesNumbers = gradesNumbers.clone();

        originalColours = colours.clone();
    }

    /**
     * Example: 10 original numbers trimmed to 7 by position 4 gives selection 1 → 1 + 3 = 4. With
     * 10 numbers and 8 grades trimmed by position 13 to 6 grades, selection 2 → 2 + 10 + 2 = 14.
     */
    public int selectionRealPosition(int selection) {
        if  (selection == 0) {
            return 0;
        } else if(gradesNumbers.length > 0) {
            return selection + (originalGradesNumbers.length - gradesNumbers.length);
        } else {
            return selection + originalGradesNumbers.length + (originalGrades.length - grades.length);
        }
    }

    /**
     * Inverse of selectionRealPosition for the same trim state, so it must be called before the
     * arrays are trimmed again.
     */
    public int positionToSelection(int position) {
        if (position == 0) {
            return 0;
        }
        else if(gradesNumbers.length > 0) {
            return position - (originalGradesNumbers.length - gradesNumbers.length);
        } else {
            return position - (originalGradesNumbers.length + (originalGrades.length - grades.length));
        }
    }

    public void setPositionFirstSpinner(int position) {
        if (position > 0 && position <= originalGradesNumbers.length) {
            // Position 1 is the first number, hence position-1. Grades are emptied so that only
            // the number suffix is shown.
            gradesNumbers = Arrays.copyOfRange(originalGradesNumbers, position-1, originalGradesNumbers.length);
            grades = new String[]{};
        } else if(position > 0 && position > originalGradesNumbers.length) {
            gradesNumbers = new String[]{};
            // Positions past the numbers index into grades after subtracting numbers.length + 1.
            // With 10 numbers, position 11 starts at grade 0.
            grades = Arrays.copyOfRange(originalGrades, position - (originalGradesNumbers.length + 1),  originalGrades.length);

            colours= Arrays.copyOfRange(originalColours, position - (originalGradesNumbers.length + 1),  originalGrades.length);
        }

        // Zero or negative positions leave the arrays as they are and skip the refresh.
        if (position > 0) {
            notifyDataSetChanged();
        }
    }



}
