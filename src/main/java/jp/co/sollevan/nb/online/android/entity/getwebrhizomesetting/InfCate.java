/*
 * Gson maps the JSON keys "08", "09" and "10" onto these three string fields; @Expose matters only
 * when Gson is set to skip fields without it.
 */
package jp.co.sollevan.nb.online.android.entity.getwebrhizomesetting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InfCate {
    @Expose
    @SerializedName("08")
    public String inf_cate08;
    @Expose
    @SerializedName("09")
    public String inf_cate09;
    @Expose
    @SerializedName("10")
    public String inf_cate10;

    public InfCate(String inf_cate08,
            String inf_cate09,
            String inf_cate10) {
        this.inf_cate08 = inf_cate08;
        this.inf_cate09 = inf_cate09;
        this.inf_cate10 = inf_cate10;
    }
}
