/*
 * Builds one session over a database, holding a DAO for each of the three entity types. The
 * constructor clones each DAO's config from the supplied map and gives each clone an identity
 * scope of the requested type. It then creates a DAO over each clone and registers it under its
 * entity class; clear later empties those scopes.
 */
package lorroza.listenbooks.android.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import lorroza.listenbooks.android.bean.DetailBean;
import lorroza.listenbooks.android.bean.HisToryItem;
import lorroza.listenbooks.android.bean.response.ChapterListBean;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig detailBeanDaoConfig;
    private final DaoConfig hisToryItemDaoConfig;
    private final DaoConfig chapterListBeanDaoConfig;

    private final DetailBeanDao detailBeanDao;
    private final HisToryItemDao hisToryItemDao;
    private final ChapterListBeanDao chapterListBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold a config for every DAO class used here; a missing entry makes get
        // return null, and the clone call then throws NullPointerException. Working on a clone
        // keeps this session's identity scope apart from the config held in the map.
        detailBeanDaoConfig = daoConfigMap.get(DetailBeanDao.class).clone();
        detailBeanDaoConfig.initIdentityScope(type);

        hisToryItemDaoConfig = daoConfigMap.get(HisToryItemDao.class).clone();
        hisToryItemDaoConfig.initIdentityScope(type);

        chapterListBeanDaoConfig = daoConfigMap.get(ChapterListBeanDao.class).clone();
        chapterListBeanDaoConfig.initIdentityScope(type);

        // The DAOs are created only after their configs have scopes, because each DAO takes its
        // config at construction.
        detailBeanDao = new DetailBeanDao(detailBeanDaoConfig, this);
        hisToryItemDao = new HisToryItemDao(hisToryItemDaoConfig, this);
        chapterListBeanDao = new ChapterListBeanDao(chapterListBeanDaoConfig, this);

        registerDao(DetailBean.class, detailBeanDao);
        registerDao(HisToryItem.class, hisToryItemDao);
        registerDao(ChapterListBean.class, chapterListBeanDao);
    }
    
    /**
     * Drops the entities cached in all three identity scopes, so later loads build new objects
     * from the database rows.
     */
    public void clear() {
        detailBeanDaoConfig.clearIdentityScope();
        hisToryItemDaoConfig.clearIdentityScope();
        chapterListBeanDaoConfig.clearIdentityScope();
    }

    public DetailBeanDao getDetailBeanDao() {
        return detailBeanDao;
    }

    public HisToryItemDao getHisToryItemDao() {
        return hisToryItemDao;
    }

    public ChapterListBeanDao getChapterListBeanDao() {
        return chapterListBeanDao;
    }

}
