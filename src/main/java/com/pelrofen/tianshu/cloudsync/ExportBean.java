package com.pelrofen.tianshu.cloudsync;

import java.util.ArrayList;
import java.util.List;

/** The body of an export request, written with fastjson: {"data":["<export id>", ...]}. */
public class ExportBean {

    private List<String> data = new ArrayList<>();

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
