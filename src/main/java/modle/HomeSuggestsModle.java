/*
 * Gson target for the suggestions reply: status tells whether the call succeeded, and result.data
 * holds the parts. Each part has a code, picture, description, product number, brand, data-code
 * name and display price. HomeSearchModle reuses the same shape for search replies.
 */
package modle;

import java.util.List;

/**
 * The /pmc/suggests reply: result.data holds the suggested parts. Field names match the
 * JSON keys.
 */
public class HomeSuggestsModle {
    /**
     * Callers compare this as text; HomeSearchActivity treats "000000" as success.
     */
    private String status;
    /**
     * Gson leaves this null when the reply has no result key.
     */
    private ResultBean result;

    public String getStatus() {
        return status;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Null when the reply's result has no data array.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            /**
             * This part code is what HomeSearchActivity appends to the price-detail URL when a
             * result is tapped.
             */
            private String nmdCode;
            private String imageUrl;
            private String nmdDesc;
            private String productNo;
            private String brandName;
            private String dataCodeName;
            /**
             * Already formatted by the server for display.
             */
            private String priceString;

            public String getNmdCode() {
                return nmdCode;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getNmdDesc() {
                return nmdDesc;
            }

            public String getProductNo() {
                return productNo;
            }

            public String getBrandName() {
                return brandName;
            }

            public String getDataCodeName() {
                return dataCodeName;
            }

            public String getPriceString() {
                return priceString;
            }
        }
    }
}
