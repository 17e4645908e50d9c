/* Stand-in for the billing service, not the real client: it answers every purchase unpaid. */
package billing;

/** Names the product type of a purchase query. */
public final class PurchaseQueryParams {

    public final String productType;

    private PurchaseQueryParams(final String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        public Builder setProductType(final String productType) {
            this.productType = productType;
            return this;
        }

        public PurchaseQueryParams build() {
            return new PurchaseQueryParams(productType);
        }
    }
}
