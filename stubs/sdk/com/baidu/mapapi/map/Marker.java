// Stand-in for the Baidu map SDK's Marker: a marker overlay with its title.
package com.baidu.mapapi.map;

public class Marker extends Overlay {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
