package app.ads.net.callback;

/**
 * The install-record DAO of A4DataBase (table install_info).
 */
public interface InstallInfoDao {
    void deleteByPkgname(String pkgname);
}
