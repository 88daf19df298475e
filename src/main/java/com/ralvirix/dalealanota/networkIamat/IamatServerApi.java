/*
 * Talks to the iamat HTTP API through Retrofit and keeps the latest results in one shared
 * instance. getInstance lazily creates that instance; initIamat fetches the metadata for a tag,
 * stores it, then fetches the first listed atcode and stores that too. Both requests finish in
 * callbacks, so mMetadata and mAtcode are filled later, not by the time initIamat returns.
 */
package com.ralvirix.dalealanota.networkIamat;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;

import java.util.Date;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

import rx.Observable;

public class IamatServerApi {
    static IamatServerApi mInstance;
    Metadata mMetadata;
    Atcode mAtcode;
    Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(Date.class, new DateTypeAdapter())
            .create();
    /**
     * The server is a setting: the system property iamat.endpoint, or the default below.
     */
    RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint(System.getProperty("iamat.endpoint", "http://api.service.example"))
            .build();
    /**
     * Must stay below restAdapter, because field initializers run in declaration order and create
     * would otherwise be called on a null adapter.
     */
    public IamatService service = restAdapter.create(IamatService.class);

    public static IamatServerApi getInstance(){
        // Built on the first call and returned unchanged afterwards, so the endpoint property is
        // read only once, when this instance is constructed.
        if(mInstance == null){
            mInstance = new IamatServerApi();
        }
        return mInstance;
    }


    public void initIamat(String tag){
        service.getMetadata(tag, new Callback<Metadata>() {
            @Override
            public void success(final Metadata metadata, Response response) {
                    // Stored before the atcode check, so a tag with no atcodes still replaces the
                    // old metadata while mAtcode keeps its earlier value.
                    mMetadata = metadata;
                // A tag with no atcode leaves nothing more to fetch.
                if (metadata.atcodes == null || metadata.atcodes.length == 0) {
                    return;
                }
                // Only the first atcode is requested; any further entries in the array are never
                // fetched.
                service.getAtcodeInfo(metadata.atcodes[0].atcode, new Callback<Atcode>() {
                    @Override
                    public void success(Atcode atcode, Response response) {
                        mAtcode = atcode;
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public interface IamatService {
        /**
         * Each endpoint has an Observable form for RxJava callers and a Callback form, which
         * initIamat uses; the argument replaces {tag}, so tag abc requests /metadata/atcodes/abc.
         */
        @GET("/metadata/atcodes/{tag}")
        Observable<Metadata> getMetadata(@Path("tag") String tag);

        @GET("/metadata/atcodes/{tag}")
        void getMetadata(@Path("tag") String tag, Callback<Metadata> metadata);

        @GET("/atcode/{atcode}")
        Observable<Atcode> getAtcodeInfo(@Path("atcode") String atcode);

        @GET("/atcode/{atcode}")
        void getAtcodeInfo(@Path("atcode") String atcode, Callback<Atcode> atocdeResponse);

    }

    public static class Combined {
        public Metadata metadata;
        public Atcode atcode;
    }
}
