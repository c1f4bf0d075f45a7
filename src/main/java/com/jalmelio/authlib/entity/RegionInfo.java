/*
 * A named region with id pid and a list of cities, each with an id and name; getCityList returns
 * that list itself.
 */
package com.jalmelio.authlib.entity;

import java.util.ArrayList;

public class RegionInfo {
    public String name;
    public int pid;
    public ArrayList<CityInfo> citys;

    public ArrayList<CityInfo> getCityList() {
        return citys;
    }

    public class CityInfo {
        public int cid;
        public String name;
    }
}
