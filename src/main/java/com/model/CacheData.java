/*
 * Public-field bean stored by Db; id is the autoincrement primary key.
 */
package com.model;

import cynevik.annotation.Column;

public class CacheData {
    @Column(pk = true)
    public int id;
    public long refid;
    public String data;
    public String mtype;
}
