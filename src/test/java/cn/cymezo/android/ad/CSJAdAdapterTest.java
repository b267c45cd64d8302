package cn.cymezo.android.ad;

public class CSJAdAdapterTest extends AdapterTestBase {
    @Override
    protected IAdAdapter newAdapter() {
        return new CSJAdAdapter();
    }
}
