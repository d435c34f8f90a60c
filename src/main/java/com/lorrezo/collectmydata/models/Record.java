/*
 * Model of one stored value with its date and id. The two-argument constructor leaves the id at 0.
 * Only the value can change after construction, through setValue.
 */
package com.lorrezo.collectmydata.models;

import java.util.Date;

public class Record {

    private int id;
    private Date date;
    private double value;

    public Record(int id, Date date, double value) {
        this.id = id;
        this.date = date;
        this.value = value;
    }

    public Record(Date date, double value) {
        this.date = date;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public Date getDate() {
        return date;
    }

    public double getValue() {
        return value;
    }

}
