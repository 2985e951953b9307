/*
 * Carries one purchase token, built through the nested builder: newBuilder gives an empty builder,
 * setPurchaseToken records the token, and build checks it and copies it into a fresh
 * AcknowledgeParams through assignPurchaseToken.
 */
package app.billing;

public final class AcknowledgeParams {
    private String purchaseToken;

    AcknowledgeParams(AcknowledgeMarker marker) {
    }

    public static AcknowledgeParamsBuilder newBuilder() {
        return new AcknowledgeParamsBuilder(null);
    }

    public static final class AcknowledgeParamsBuilder {
        private String purchaseToken;

        AcknowledgeParamsBuilder(AcknowledgeMarker marker) {
        }

        public AcknowledgeParams build() {
            String token = this.purchaseToken;
            // Only null is rejected; an empty token passes and is stored as given. The builder
            // keeps its token, so build can be called again for another instance.
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            AcknowledgeParams acknowledgeParams = new AcknowledgeParams(null);
            AcknowledgeParams.assignPurchaseToken(acknowledgeParams, token);
            return acknowledgeParams;
        }

        public AcknowledgeParamsBuilder setPurchaseToken(String str) {
            this.purchaseToken = str;
            return this;
        }
    }

    static void assignPurchaseToken(AcknowledgeParams acknowledgeParams, String str) {
        acknowledgeParams.purchaseToken = str;
    }

    public String getPurchaseToken() {
        return this.purchaseToken;
    }
}
