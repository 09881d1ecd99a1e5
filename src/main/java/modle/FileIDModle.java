package modle;

/**
 * The /pmc/bom/upload reply; only result.id is read.
 */
public class FileIDModle {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * The uploaded BOM's id, later sent to /pmc/bom/matchAll.
         */
        private long id;

        public long getId() {
            return id;
        }
    }
}
