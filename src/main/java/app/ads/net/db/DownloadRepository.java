package app.ads.net.db;

import android.content.Context;

import app.ads.net.callback.InstallInfoDao;

import com.midevio.ads.db.A4DataBase;

/**
 * The install records (table install_info of A4DataBase).
 */
public class DownloadRepository {

    public final InstallInfoDao installInfoDao;

    public DownloadRepository(Context context) {
        installInfoDao = A4DataBase.getInstance(context).getDownloadDao();
    }

    /**
     * Deletes every record of that package.
     */
    public void deleteByPkgname(String pkgname) {
        installInfoDao.deleteByPkgname(pkgname);
    }
}
