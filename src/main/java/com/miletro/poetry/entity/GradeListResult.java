/*
 * Holds a list of grades, each an int id and a name, along with the shared success flag and
 * message.
 */
package com.miletro.poetry.entity;

import java.util.List;

public class GradeListResult extends BaseResult {

    private List<Grade> items;

    public List<Grade> getItems() {
        return items;
    }

    public void setItems(List<Grade> items) {
        this.items = items;
    }

    /**
     * Grade is a non-static inner class, so it needs an enclosing GradeListResult. Its int gradeId
     * reads as 0 until it is set.
     */
    public class Grade {
        private int gradeId;
        private String name;

        public int getGradeId() {
            return gradeId;
        }

        public void setGradeId(int gradeId) {
            this.gradeId = gradeId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
