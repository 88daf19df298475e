// Part of the start example: asks the event server (iamat.endpoint) for a tag through the app's
// own IamatServerApi and prints what it keeps.
package com.ralvirix.dalealanota.networkIamat;

import com.ralvirix.dalealanota.Host;

public class IamatExample {

    public static void print(String tag) throws InterruptedException {
        final IamatServerApi api = IamatServerApi.getInstance();
        api.initIamat(tag);
        // mAtcode is the last thing fetched. After 5 s the fetch may still be unfinished, so it
        // may be null below.
        Host.idleUntil(() -> api.mAtcode != null, 5000);
        // With no metadata there is nothing to list.
        if (api.mMetadata == null) {
            System.out.println("Nothing fetched for the tag " + tag);
            return;
        }
        for (Metadata.Atcodes atcode : api.mMetadata.atcodes) {
            System.out.println("Metadata atcode: " + atcode.atcode + " (" + atcode.fullname + ")");
        }
        System.out.println("Atcode: " + (api.mAtcode == null ? "not fetched" : api.mAtcode.fullname));
    }
}
