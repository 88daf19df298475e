/*
 * Gson model of the metadata response for a tag: the current user and the atcodes listed for it.
 * IamatServerApi.initIamat keeps the whole object but reads only atcodes[0].atcode, to request the
 * full Atcode.
 */
package com.ralvirix.dalealanota.networkIamat;

public class Metadata {
    public User user;
    /**
     * May be null or empty; initIamat checks both cases before reading the first entry.
     */
    public Atcodes[] atcodes;

    public class User {
        public SocialNetworks socialNetworks;
        public UserData data;

    }

    public class Atcodes {
        public boolean limitExceeded;
        public long version;
        public long date;
        public String atcode;
        public long eventEnd;
        public String fullname;
        public RequiredSocialLogin requiredSocialLogin;
        public long eventStart;
        /**
         * Each context pairs a type string with data that holds two teams, their scores and a
         * state comment.
         */
        public Context[] context;
    }

    public class UserData {
        public boolean anonymous;
        public String id;
    }

    class SocialNetworks {
        public boolean facebook;
        public boolean google;
        public boolean twitter;
        public boolean linkedin;
    }

    class Context {
        public ContextData data;
        public String type;
    }

    class ContextData {
        public String path;
        public Team team1;
        public Team team2;
        public ContextDataState state;
    }
    class Team {
        public String logo;
        public String name;
        public long score;
    }

    class  ContextDataState{
        public String comment;
    }
}
