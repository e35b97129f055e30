// Stand-in for HERE SDK (not served) com.here.sdk.searchcommon.Address: the members the app's HERE
// search engines use.
package com.here.sdk.searchcommon;

public final class Address {
    public String addressText = "";

    public Address(String addressText) {
        this.addressText = addressText;
    }
}
