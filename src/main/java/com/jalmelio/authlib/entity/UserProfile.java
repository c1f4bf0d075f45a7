/*
 * Profile fields from the server, with helpers that turn them into display text and into a
 * position in a fixed three-entry gender list for a picker.
 */
package com.jalmelio.authlib.entity;

import android.text.TextUtils;

import java.util.ArrayList;

public class UserProfile {

    public String address;
    public String avatar;
    public String birthday;
    public String city;
    public String gender;
    public String nickname;
    public String phone;
    public String province;
    public String slogan;
    public String thumb;
    public int uid;

    /**
     * List order defines the positions 0, 1 and 2; entry 0 is also the fallback position.
     */
    private static ArrayList<String>  genderList = new ArrayList<String>(){{
        add("保密");
        add("男");
        add("女");
    }};

    public String getGenderText(){
        return TextUtils.isEmpty(gender) ? "" : gender;
    }

    public String getBirthdayText(){
        return TextUtils.isEmpty(birthday) ? "" : birthday;
    }

    public String getRegionText(){
        return province + " " + city;
    }


    public ArrayList<String> getGenderList() {
        return genderList;
    }

    /**
     * Matches the gender text against the list entries exactly. Empty or unmatched gender gives 0;
     * gender equal to the second entry gives 1.
     */
    public int getGenderPosition(){
        String gender = getGenderText();
        for(int i = 0;i < genderList.size(); i++){
            if(gender.equals(genderList.get(i))){
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns a new, empty EditUserProfile; no fields of this profile are copied into it.
     */
    public EditUserProfile getEditUserProfile(){
        return new EditUserProfile();
    }

    /**
     * Adds pid and cid, the same id names RegionInfo and its cities use, to the inherited profile
     * fields.
     */
    public class EditUserProfile extends UserProfile {
        public int pid;
        public int cid;
    }
}
