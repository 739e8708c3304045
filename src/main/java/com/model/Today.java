/*
 * Public-field bean stored by Db; id is the autoincrement primary key.
 */
package com.model;

import cynevik.annotation.Column;

public class Today {
    @Column(pk = true)
    public int id;
    public long timestamp;
    public String data;
}
