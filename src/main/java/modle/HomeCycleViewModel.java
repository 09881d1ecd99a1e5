package modle;

import java.util.List;

/**
 * The /pmc/banners reply: result.data holds one entry per banner. Field names match the JSON keys.
 */
public class HomeCycleViewModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            /**
             * The banner picture.
             */
            private String imageUrl;
            /**
             * The page a tap opens, under title.
             */
            private String url;
            private String title;

            public String getImageUrl() {
                return imageUrl;
            }

            public String getUrl() {
                return url;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
