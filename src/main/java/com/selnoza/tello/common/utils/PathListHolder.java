package com.selnoza.tello.common.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries a list of paths (or size texts) through an Intent's extras to the gallery viewers.
 */
public class PathListHolder implements Serializable {
    private List<String> list;

    public List<String> getList() {
        return list;
    }

    /**
     * Keeps a copy, because the gallery reuses the list it hands over.
     */
    public void setList(List<String> list) {
        this.list = new ArrayList<>(list);
    }
}
