/*
 * Wraps the single InfCate object held under inf_cate.
 */
package jp.co.sollevan.nb.online.android.entity.getwebrhizomesetting;

public class Response {
    public InfCate inf_cate;

    public Response(InfCate inf_cate) {
        this.inf_cate = inf_cate;
    }
}
