/* Stand-in for the billing service, not the real client: it answers every purchase unpaid. */
package billing;

/** Names the purchase to acknowledge by its token. */
public final class ConsumeRequest {

    public final String purchaseToken;

    private ConsumeRequest(final String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(final String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeRequest build() {
            return new ConsumeRequest(purchaseToken);
        }
    }
}
