/*
 * Shows the profile's choice dialogs, each of which reports its result only through its listener
 * and reports nothing on cancel. Gender and province are single-choice lists that close on a tap.
 * The birthday uses a DatePickerDialog whose value is read and written as yyyy-MM-dd. Picking a
 * province opens showCityPicker for that province's cities, so a region takes two taps unless the
 * province has no cities.
 */
package com.jalmelio.authlib.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.jalmelio.authlib.entity.RegionInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The profile's pickers: gender, birthday (yyyy-MM-dd) and region (province, then city).
 */
public class PickerDialogs {

    public interface GenderPickerListener {
        void onPicked(int selectedPosition);
    }

    public interface BirthdayPickerListener {
        void onPicked(String date);
    }

    public interface RegionPickerListener {
        void onPicked(String province, String city, int pid, int cid);
    }

    /**
     * The entry at position is preselected; a tap closes the dialog and then hands the tapped
     * index to the listener.
     */
    public static void showGenderPicker(Activity activity, ArrayList<String> genders, int position,
                                        final GenderPickerListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("性别")
                .setSingleChoiceItems(genders.toArray(new String[genders.size()]), position,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                listener.onPicked(which);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Starts from the current date text when it parses as yyyy-MM-dd, else from 1990-01-01.
     */
    public static void showBirthdayPicker(Activity activity, String current, final BirthdayPickerListener listener) {
        // Locale.US keeps the digits and separators in the fixed yyyy-MM-dd form whatever the
        // device language is.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        // The default is set before parsing, so text that does not parse leaves 1990-01-01 as the
        // start date.
        calendar.set(1990, Calendar.JANUARY, 1);
        try {
            calendar.setTime(format.parse(current));
        } catch (ParseException e) {
            // keeps the default start date
        }
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so they pass straight through,
                // e.g. picking 5 March 2001 gives month 2 and the text "2001-03-05".
                picked.set(year, month, dayOfMonth);
                listener.onPicked(format.format(picked.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Dates after today cannot be picked as a birthday.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Picks a province, then one of its cities. The current text ("province city") preselects the
     * province. A province without cities is picked with an empty city and cid 0.
     */
    public static void showRegionPicker(final Activity activity, final ArrayList<RegionInfo> regions, String current,
                                        final RegionPickerListener listener) {
        String[] provinces = new String[regions.size()];
        // -1 preselects nothing. Every match overwrites checked, so when several province names
        // prefix the current text, the last one in the list wins.
        int checked = -1;
        for (int i = 0; i < regions.size(); i++) {
            provinces[i] = regions.get(i).name;
            if (current != null && provinces[i] != null && current.startsWith(provinces[i])) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle("地区")
                .setSingleChoiceItems(provinces, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The province dialog is closed before the city dialog opens, so only one
                        // list shows at a time.
                        showCityPicker(activity, regions.get(which), listener);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void showCityPicker(Activity activity, final RegionInfo province, final RegionPickerListener listener) {
        final ArrayList<RegionInfo.CityInfo> cities = province.getCityList();
        // A null or empty city list skips the second dialog and reports at once.
        if (cities == null || cities.isEmpty()) {
            listener.onPicked(province.name, "", province.pid, 0);
            return;
        }
        String[] names = new String[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            names[i] = cities.get(i).name;
        }
        new AlertDialog.Builder(activity)
                .setTitle(province.name)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RegionInfo.CityInfo city = cities.get(which);
                        listener.onPicked(province.name, city.name, province.pid, city.cid);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
