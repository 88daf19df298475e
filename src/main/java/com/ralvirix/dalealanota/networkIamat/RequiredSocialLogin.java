/*
 * Login flags, one per social network plus skip, shared by Atcode and Metadata.Atcodes.
 */
package com.ralvirix.dalealanota.networkIamat;

public class RequiredSocialLogin {
    public boolean linkedin;
    public boolean facebook;
    public boolean skip;
    public boolean twitter;
    public boolean google;
}
