package modle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The /pmc/bom/matchAll reply: one ResultBean per BOM row. Field names match the JSON keys, so
 * Gson fills them by name (and fills the lists with ArrayLists).
 */
public class RecognitionBomDetailModle {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * One uploaded row, its values as strings exactly as uploaded, and the matched product (null
     * when nothing matched).
     */
    public static class ResultBean {
        private String catalog;
        private String model;
        private String brand;
        private String qty;
        private String price;
        private ProductBean product;

        public String getCatalog() {
            return catalog;
        }

        public String getModel() {
            return model;
        }

        public String getBrand() {
            return brand;
        }

        public String getQty() {
            return qty;
        }

        public String getPrice() {
            return price;
        }

        public ProductBean getProduct() {
            return product;
        }

        /**
         * The matched catalogue product. Choosing a substitute copies its fields over these with
         * the setters.
         */
        public static class ProductBean {
            private String productNo;
            private String nmdDesc;
            private String nmdCode;
            private String brandName;
            private String dataCodeName;
            /**
             * The lowest price; 0 when the server has none.
             */
            private double minPrice;
            private String disAmount;
            private List<SubstituteBean> substitute;

            public String getProductNo() {
                return productNo;
            }

            public void setProductNo(String productNo) {
                this.productNo = productNo;
            }

            public String getNmdDesc() {
                return nmdDesc;
            }

            public void setNmdDesc(String nmdDesc) {
                this.nmdDesc = nmdDesc;
            }

            public String getNmdCode() {
                return nmdCode;
            }

            public String getBrandName() {
                return brandName;
            }

            public void setBrandName(String brandName) {
                this.brandName = brandName;
            }

            public String getDataCodeName() {
                return dataCodeName;
            }

            public void setDataCodeName(String dataCodeName) {
                this.dataCodeName = dataCodeName;
            }

            public double getMinPrice() {
                return minPrice;
            }

            public void setMinPrice(double minPrice) {
                this.minPrice = minPrice;
            }

            public String getDisAmount() {
                return disAmount;
            }

            public void setDisAmount(String disAmount) {
                this.disAmount = disAmount;
            }

            /**
             * An ArrayList when Gson filled it, so callers may cast it to put it in an Intent.
             */
            public List<SubstituteBean> getSubstitute() {
                return substitute;
            }

            /**
             * A product that can stand in for the matched one. Parcelable, because the list
             * travels to SubstituteListActivity in an Intent.
             */
            public static class SubstituteBean implements Parcelable {
                private String productNo;
                private String nmdDesc;
                private String nmdCode;
                private String brandName;
                private String dataCodeName;
                private double minPrice;
                private String disAmount;

                public SubstituteBean() {
                }

                protected SubstituteBean(Parcel in) {
                    productNo = in.readString();
                    nmdDesc = in.readString();
                    nmdCode = in.readString();
                    brandName = in.readString();
                    dataCodeName = in.readString();
                    minPrice = in.readDouble();
                    disAmount = in.readString();
                }

                /**
                 * Writes the fields in the order the Parcel constructor reads them.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(productNo);
                    dest.writeString(nmdDesc);
                    dest.writeString(nmdCode);
                    dest.writeString(brandName);
                    dest.writeString(dataCodeName);
                    dest.writeDouble(minPrice);
                    dest.writeString(disAmount);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                public static final Creator<SubstituteBean> CREATOR = new Creator<SubstituteBean>() {
                    @Override
                    public SubstituteBean createFromParcel(Parcel in) {
                        return new SubstituteBean(in);
                    }

                    @Override
                    public SubstituteBean[] newArray(int size) {
                        return new SubstituteBean[size];
                    }
                };

                public String getProductNo() {
                    return productNo;
                }

                public String getNmdDesc() {
                    return nmdDesc;
                }

                public String getNmdCode() {
                    return nmdCode;
                }

                public String getBrandName() {
                    return brandName;
                }

                public String getDataCodeName() {
                    return dataCodeName;
                }

                public double getMinPrice() {
                    return minPrice;
                }

                public String getDisAmount() {
                    return disAmount;
                }
            }
        }
    }
}
