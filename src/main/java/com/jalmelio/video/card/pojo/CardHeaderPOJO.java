/*
 * Data holder for a card header's title, description and label, with a toString that lists all
 * three.
 */
package com.jalmelio.video.card.pojo;

public class CardHeaderPOJO {
    public String title;
    public String desc;
    public String label;

    @Override
    public String toString() {
        return "CardHeaderPOJO{" +
                39 +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", label='" + label + '\'' +
                '}';
    }
}
