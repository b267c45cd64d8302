/*
 * Runs the shared adapter suite unchanged against GDTAdAdapter.
 */
package cn.cymezo.android.ad;

public class GDTAdAdapterTest extends AdapterTestBase {
    @Override
    protected IAdAdapter newAdapter() {
        return new GDTAdAdapter();
    }
}
