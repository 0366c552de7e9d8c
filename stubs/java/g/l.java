// Stand-in for Google Play Billing's QueryPurchasesParams: the product type to list.
package g;

public class l {
    private final String productType;

    private l(String productType) {
        this.productType = productType;
    }

    public static Builder a() {
        return new Builder();
    }

    public String getProductType() {
        return productType;
    }

    public static class Builder {
        private String productType;

        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        public l a() {
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new l(productType);
        }
    }
}
