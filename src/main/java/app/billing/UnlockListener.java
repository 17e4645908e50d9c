/*
 * Callback that receives the product ids newly unlocked by a purchase.
 */
package app.billing;

import java.util.List;

/**
 * Listener which communicates new unlocked products.
 */
public interface UnlockListener {
    void onProductsUnlocked(List<String> unlockedProducts);
}
