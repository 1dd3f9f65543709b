/*
 * Gson target for one page of rides. It holds paging metadata plus the docs array of Ride objects
 * kept in a RealmList.
 */
package com.draverel.driver.api.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;

public class PagedRides {

    /**
     * page starts at 0, and totalPages copies that 0 when the object is constructed. When the
     * response omits these keys, both read 0 rather than null.
     */
    @SerializedName("page")
    @Expose
    private Integer page = 0;
    @SerializedName("pagingCounter")
    @Expose
    private Integer pagingCounter;
    @SerializedName("hasPrevPage")
    @Expose
    private Boolean hasPrevPage;
    @SerializedName("hasNextPage")
    @Expose
    private Boolean hasNextPage;
    @SerializedName("totalPages")
    @Expose
    private Integer totalPages = page;
    @SerializedName("limit")
    @Expose
    private Integer limit;
    @SerializedName("totalDocs")
    @Expose
    private Integer totalDocs;
    /**
     * getDocs returns this list itself rather than a copy, so changes made through it affect this
     * object.
     */
    @SerializedName("docs")
    @Expose
    private RealmList<com.draverel.driver.g.ride.Ride> docs;

    @SerializedName("prevPage")
    public RealmList<com.draverel.driver.g.ride.Ride> getDocs() {
        return docs;
    }

    public Integer getPage() {
        return page;
    }

    public Integer getTotalPages() {
        return totalPages;
    }
}
