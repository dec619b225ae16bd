/*
 * Result of a school list: the BaseResult fields plus a list of schools, each an int id and a
 * name.
 */
package com.miletro.poetry.entity;

import java.util.List;

public class SchoolListResult extends BaseResult {

    private List<School> items;

    public List<School> getItems() {
        return items;
    }

    public void setItems(List<School> items) {
        this.items = items;
    }

    /**
     * Non-static inner class, so creating one with new needs an enclosing SchoolListResult
     * instance.
     */
    public class School {
        private int schoolId;
        private String name;

        public int getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(int schoolId) {
            this.schoolId = schoolId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
