/*
 * Stand-in for the platform's metadata cache: entity types read from the classpath resource
 * metadata/<number>.json. Shape: {"number","alias","route","pkType":"long"|"text","billNo","displayName",
 * "fields":{key:type},"entries":{key:{"alias","fields","entries"}}}; types are text, integer, long,
 * decimal, boolean, date, datetime, basedata:<number>, mulbasedata:<number>.
 */
package kd.bos.entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;

public class EntityMetadataCache {
	private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

	/** The shared type of the entity, or null if it has no metadata. */
	public static MainEntityType getDataEntityType(String number) {
		MainEntityType t = CACHE.get(number);
		if (t == null) {
			t = build(number);
			if (t != null) {
				MainEntityType prev = CACHE.putIfAbsent(number, t);
				t = prev == null ? t : prev;
			}
		}
		return t;
	}

	/** A new, independent copy of the entity's type (its alias and route may be changed). */
	public static MainEntityType getDataEntityTypeNoCache(String number) {
		return build(number);
	}

	/** A new copy of the entity's type holding only the primary key and the named header properties. */
	public static MainEntityType getSubDataEntityType(String number, Collection<String> propertyNames) {
		MainEntityType t = build(number);
		if (t != null) {
			DynamicProperty pk = t.getPrimaryKey();
			t.getProperties().values().removeIf(p -> p != pk && !propertyNames.contains(p.getName()));
		}
		return t;
	}

	private static MainEntityType build(String number) {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		InputStream in = (cl != null ? cl : EntityMetadataCache.class.getClassLoader())
				.getResourceAsStream("metadata/" + number + ".json");
		if (in == null)
			return null;
		JSONObject j;
		try (InputStream s = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = s.read(buf)) > 0;)
				out.write(buf, 0, n);
			j = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read metadata of " + number, e);
		}
		BillEntityType t = new BillEntityType();
		t.setName(number);
		t.setAlias(j.getString("alias"));
		t.setDBRouteKey(j.containsKey("route") ? j.getString("route") : "bos");
		t.setDisplayName(j.containsKey("displayName") ? j.getString("displayName") : number);
		t.setBillNo(j.getString("billNo"));
		t.registerSimpleProperty("text".equals(j.getString("pkType")) ? new TextProp("id") : new LongProp("id")).setPrimaryKey(true);
		addFields(t, j);
		return t;
	}

	private static void addFields(EntityType t, JSONObject j) {
		JSONObject fields = j.getJSONObject("fields");
		if (fields != null) {
			for (String key : fields.keySet())
				t.registerProperty(property(key, fields.getString(key)));
		}
		JSONObject entries = j.getJSONObject("entries");
		if (entries != null) {
			for (String key : entries.keySet()) {
				JSONObject e = entries.getJSONObject(key);
				EntryType et = t instanceof MainEntityType ? new EntryType() : new SubEntryType();
				et.setName(key);
				et.setAlias(e.getString("alias"));
				et.setParent(t);
				et.registerSimpleProperty(new LongProp("id")).setPrimaryKey(true);
				et.registerSimpleProperty(new IntegerProp("seq"));
				addFields(et, e);
				t.registerProperty(new EntryProp(key, et));
			}
		}
	}

	private static DynamicProperty property(String key, String type) {
		String kind = type.contains(":") ? type.substring(0, type.indexOf(':')) : type;
		String ref = type.substring(type.indexOf(':') + 1);
		switch (kind) {
		case "text":
			return new TextProp(key);
		case "integer":
			return new IntegerProp(key);
		case "long":
			return new LongProp(key);
		case "decimal":
			return new DecimalProp(key);
		case "boolean":
			return new BooleanProp(key);
		case "date":
			return new DateProp(key);
		case "datetime":
			return new DateTimeProp(key);
		case "basedata":
			return new BasedataProp(key, ref);
		case "mulbasedata":
			return new MulBasedataProp(key, ref);
		default:
			throw new IllegalArgumentException("Unknown field type " + type + " of " + key);
		}
	}
}
