/*
 * Plain data classes that Gson fills from the JSON body of one atcode, as returned by
 * IamatServerApi.getAtcodeInfo and kept in IamatServerApi.mAtcode. Atcode holds the top-level
 * fields, and its nested classes model the grouped or repeated parts, with Base shared by MenuItem
 * and both TeamItem images. No methods are defined, so all reading is done by code that holds the
 * filled object.
 */
package com.ralvirix.dalealanota.networkIamat;

import com.google.gson.JsonObject;

public class Atcode {

    public RequiredSocialLogin requiredSocialLogin;
    /**
     * Kept as a raw Gson JsonObject, so its contents are not mapped to typed fields.
     */
    public JsonObject chat;
    /**
     * Read from a JSON array of numbers; neither its length nor its element order is checked here.
     */
    public double[] location;
    public boolean active;
    public WidgetItem[] widgets;
    public TeamItem[] teams;
    public People[] people;
    public String[] sections_order;
    public JsonObject sections;
    public MenuItem[] menu;
    public String image_portrait;
    public String logo;
    public Media[] media;
    public Analytics analytics;
    public Style style;
    public String about;
    public String current_event;
    public Feeds feeds;
    public String fullname;
    /**
     * Package-private and without accessors, so only code in this package can read eventStart and
     * eventEnd, though Gson still sets them from the JSON.
     */
    long eventStart;
    long eventEnd;

    /**
     * Non-static inner class, like the other nested types here; none of them reads anything from
     * the enclosing Atcode.
     */
    public class People {
        String _id;
        String category;
        String photo;
        String name;
        String position;
        String company;
        String bio;
        String twitter;
    }

    public class Analytics {
        GA ga;
        DAX dax;
    }

    public class MenuItem {
        public String id;
        public String title;
        public String type;
        public boolean include;
        public Base base;
    }

    /**
     * Shared by MenuItem.base and by TeamItem.logo and cover, so a change to its fields changes
     * how all three are read.
     */
    public class Base {
        String basePath;
        String filename;
        String[] formats;
        String ext;
    }

    public class Media {
        String id;
        String type;
        long timestamp;
        boolean preload;
        String[] tags;
    }

    public class WidgetItem {
        String type;
        String name;
        String media_id;
        String[] tags;
        boolean historyImages;
        /**
         * Declared as a String, while TeamItem.amount is an int, so the same key name is parsed
         * differently in the two types.
         */
        String amount;
    }

    public class GA {
        String webapp_id;
        String ios_id;
        String android_id;
    }

    public class DAX {
        String customerC2;
        String publisherSecret;
        String ios_ns_site;
        String android_ns_site;
        String appName;
    }

    public class Feeds {
        public String facebook;
        public String twitter;
    }

    public class TeamItem{
        public String fixtureId;

        public Base logo;
        public Base cover;
        public String name;
        public String _id;
        public String slug;
        public String primary_color;
        public String secundary_color;
        public int priority;
        public int amount;
    }

    /**
     * Package-private, unlike the other nested types, even though the style field that holds it is
     * public; banner stays a raw JsonObject.
     */
    class Style {
        public String body_text_color;
        public String background;
        public String background_size;
        public String background_color;
        public String background_position;
        public String background_header_size;
        public String background_header_position;
        public String alt_text_color;
        public String text_font;
        public String menu_color;
        public String menu_font;
        public String header_background;
        public String header_font;
        public String header_color;
        public JsonObject banner;
    }
}
