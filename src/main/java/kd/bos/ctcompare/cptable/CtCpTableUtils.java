/*
 * Builds a comparison table name by appending "_cp" to an entity's alias, given either an entity
 * key or a loaded entity type.
 */
package kd.bos.ctcompare.cptable;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class CtCpTableUtils {


    /**
     * For example, an alias "t_x" gives "t_x_cp".
     */
    public static String getCtCpTableName(String entityKey) {

        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityKey);

        return mainEntityType.getAlias() + "_cp";

    }

    public static String getCtCpTableName(MainEntityType mainEntityType) {

        return mainEntityType.getAlias() + "_cp";

    }


}
