/*
 * Paging data sent with a list: links to the next and previous pages plus start, limit, page, page
 * count and total.
 */
package com.jalmelio.video.common.pojo;

public class ApiListMetaPOJO {
    public String next;
    public String prev;
    public long start;
    public long limit;
    public long page;
    public long pages;
    public long total;

    @Override
    public String toString() {
        return "ApiListMetaPOJO{" +
                "next='" + next + '\'' +
                ", prev='" + prev + '\'' +
                '}';
    }
}
