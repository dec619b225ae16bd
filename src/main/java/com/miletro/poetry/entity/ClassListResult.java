/*
 * Holds a list of classes, each an int id and a name, on top of the success flag and message that
 * every reply carries.
 */
package com.miletro.poetry.entity;

import java.util.List;

public class ClassListResult extends BaseResult {

    private List<Class> items;

    public List<Class> getItems() {
        return items;
    }

    public void setItems(List<Class> items) {
        this.items = items;
    }

    /**
     * Class is a non-static inner class, so outside this class it is built as result.new Class().
     * Inside this class the name Class also hides java.lang.Class.
     */
    public class Class {
        private int classId;
        private String name;

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
