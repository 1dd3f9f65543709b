// Stand-in for Google Play services base: com.google.android.gms.common.api.Api
// (only names an API, e.g. LocationServices.API, for GoogleApiClient.Builder.addApi).
package com.google.android.gms.common.api;

public final class Api {
    public Api() {
    }
}
