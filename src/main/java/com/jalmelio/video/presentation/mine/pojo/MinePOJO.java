/*
 * Models the personal page data: labelled entries, each with a name, url, notification count and
 * target URI, plus a validity flag and basic user details; toString renders the whole object as
 * JSON through Gson.
 */
package com.jalmelio.video.presentation.mine.pojo;

import com.google.gson.Gson;

public class MinePOJO {
    public MineLabel home;
    public MineLabel like;
    public MineLabel message;
    public MineLabel activity;
    public MineLabel feedback;
    public MineLabel administrators;
    /**
     * MineHeaderView hides the gender icon when this is false.
     */
    public boolean isValidUser;

    public MinePOJO.User user;

    public class MineLabel {
        public String name;
        public String url;
        public int notifyNum;
        public String targetUri;
    }

    public class User {
        public String uid;
        public String avatar;
        public int gender;
        public String nickname;
        public String slogan;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson( this );
    }
}
