/*
 * Checks Dao's saved company names. Saving keeps first-insertion order and drops repeats, empty
 * and null names. Deleting an absent name changes nothing, and a deleted name saved again goes to
 * the end.
 */
package alnonor.cn.sale.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import alnonor.cn.sale.AppTestCase;

/** Remembered company names. */
public class DaoTest extends AppTestCase {

    @Test
    public void namesAreKeptInOrderOnceEachAndNeverEmpty() {
        Dao.save(app(), "鲜果销售有限公司");
        Dao.save(app(), "恒温仓储中心");
        Dao.save(app(), "鲜果销售有限公司");
        Dao.save(app(), "");
        Dao.save(app(), null);
        Dao.save(app(), "顺达冷链运输公司");
        assertEquals("[鲜果销售有限公司, 恒温仓储中心, 顺达冷链运输公司]", Dao.getAll(app()).toString());

        Dao.delete(app(), "恒温仓储中心");
        Dao.delete(app(), "冷链食品加工厂");
        assertEquals("[鲜果销售有限公司, 顺达冷链运输公司]", Dao.getAll(app()).toString());
        Dao.save(app(), "恒温仓储中心");
        assertEquals("[鲜果销售有限公司, 顺达冷链运输公司, 恒温仓储中心]", Dao.getAll(app()).toString());
    }
}
