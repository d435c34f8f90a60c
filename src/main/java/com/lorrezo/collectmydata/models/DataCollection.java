/*
 * Model of a named data collection with a numeric id and a colour int. It is Serializable so
 * CardViewHolder can pass it to the detail screen as an intent extra. The no-argument constructor
 * leaves the name null and the id and colour at 0.
 */
package com.lorrezo.collectmydata.models;

import java.io.Serializable;

public class DataCollection implements Serializable {

    private int id;
    private String name;
    private int color;

    public DataCollection() {
    }

    public DataCollection(int id, String name, int color){
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() { return color; }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
}
