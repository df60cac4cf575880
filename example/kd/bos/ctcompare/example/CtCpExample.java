/*
 * The start of the project: it does the platform's part and no more. It reads one JSON input
 * file, stores its records in the accounts they name, then runs its calls in order; queued
 * messages are delivered after each call and each call prints one JSON line with its result.
 * The input format is described in the README.
 */
package kd.bos.ctcompare.example;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CtCpExample {

	/**
	 * Only whole strings match, because resolveDays uses matches(). The optional group holds a
	 * signed offset: "today-3" yields group(1) "-3", and plain "today" leaves the group null.
	 */
	private static final Pattern RELATIVE_DAY = Pattern.compile("today([+-]\\d+)?");

	/**
	 * Maps each account name to an object with tenantId, accountId and userId. switchTo reads it
	 * for every record group and every call.
	 */
	private final JSONObject accounts;

	/**
	 * Keeps only the "accounts" object. The records and calls are passed to store and run
	 * separately.
	 */
	public CtCpExample(JSONObject input) {
		this.accounts = input.getJSONObject("accounts");
	}

	/**
	 * Relative days are resolved over the whole parsed tree before anything else, so records and
	 * call arguments both see real dates. All records are stored before the first call runs. Each
	 * call's line is printed through a value filter that sends every value through plain.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: CtCpExample <input.json>");
			System.exit(2);
		}
		String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		// The cast holds because the top level of the input is a JSON object, and resolveDays
		// rewrites an object in place and returns that same object.
		JSONObject input = (JSONObject) resolveDays(JSON.parseObject(text));
		CtCpExample example = new CtCpExample(input);
		example.store(input.getJSONArray("records"));
		for (Object call : input.getJSONArray("calls")) {
			// WriteDateUseDateFormat makes fastjson write dates as formatted text instead of
			// numbers.
			System.out.println(JSON.toJSONString(example.run((JSONObject) call), (ValueFilter) (o, k, v) -> plain(v),
					SerializerFeature.WriteDateUseDateFormat));
		}
	}

	/**
	 * Replaces every text "today", "today-N" or "today+N" by that day (yyyy-MM-dd).
	 */
	public static Object resolveDays(Object value) {
		// Objects and arrays are rewritten in place and returned as themselves. A string is
		// replaced only when it matches as a whole, so "today" inside a longer text stays as it
		// is.
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			object.replaceAll((k, v) -> resolveDays(v));
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			array.replaceAll(CtCpExample::resolveDays);
		} else if (value instanceof String) {
			Matcher m = RELATIVE_DAY.matcher((String) value);
			if (m.matches()) {
				Calendar day = Calendar.getInstance();
				// The offset is added in days to the current date, and Calendar rolls across month
				// and year ends: "today+30" moves thirty days ahead and "today-1" gives the day
				// before. parseInt accepts both the leading '+' and the leading '-'.
				day.add(Calendar.DAY_OF_MONTH, m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
				return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
			}
		}
		return value;
	}

	/**
	 * Stores each record group {"account", "entity", "rows"} in its account; an optional "table"
	 * stores the rows in that table of the entity (as the bill task and batch tables are).
	 */
	public void store(JSONArray records) {
		for (Object item : records) {
			JSONObject record = (JSONObject) item;
			// Called for its effect of making the record's account current, so that the save below
			// writes into that account.
			switchTo(record.getString("account"));
			MainEntityType type = EntityMetadataCache.getDataEntityType(record.getString("entity"));
			if (record.containsKey("table")) {
				// The alias is set on an uncached copy of the metadata, which keeps the cached
				// type's own table for other users. The cast requires the entity to be a bill
				// entity.
				type = EntityMetadataCache.getDataEntityTypeNoCache(record.getString("entity"));
				((BillEntityType) type).setAlias(record.getString("table"));
			}
			List<DynamicObject> rows = new ArrayList<>();
			for (Object values : record.getJSONArray("rows")) {
				DynamicObject row = new DynamicObject(type);
				fill(row, type, (JSONObject) values);
				rows.add(row);
			}
			// All rows of one record group are saved together in a single call.
			BusinessDataWriter.save(type, rows.toArray());
		}
	}

	/**
	 * Copies each JSON key into the property of the same name, and an unknown key makes the whole
	 * store fail. A multi-basedata value is a JSON array of ids, and each id is added as a new
	 * collection item with its referenced basedata property set. An entry value is an array of
	 * objects, each filled recursively with the entry's item type. A basedata value is a bare id
	 * converted to the referenced id property's type, and any other value is converted to the
	 * property's own type.
	 */
	private static void fill(DynamicObject row, DynamicObjectType type, JSONObject values) {
		for (Map.Entry<String, Object> value : values.entrySet()) {
			DynamicProperty prop = type.getProperty(value.getKey());
			if (prop == null) {
				throw new IllegalArgumentException(type.getName() + " has no field " + value.getKey());
			}
			if (prop instanceof MulBasedataProp) {
				for (Object id : (JSONArray) value.getValue()) {
					MulBasedataProp mulProp = (MulBasedataProp) prop;
					row.getDynamicObjectCollection(prop.getName()).addNew().set(mulProp.getRefBaseProp().getName(),
							cast(id, mulProp.getRefIdProp().getPropertyType()));
				}
			} else if (prop instanceof EntryProp) {
				for (Object entry : (JSONArray) value.getValue()) {
					fill(row.getDynamicObjectCollection(prop.getName()).addNew(), ((EntryProp) prop).getItemType(), (JSONObject) entry);
				}
			} else if (prop instanceof BasedataProp) {
				row.set(prop.getName(), cast(value.getValue(), ((BasedataProp) prop).getRefIdProp().getPropertyType()));
			} else {
				row.set(prop.getName(), cast(value.getValue(), prop.getPropertyType()));
			}
		}
	}

	/**
	 * Converts by writing the value as JSON text and parsing it back as the target type; for
	 * example, the JSON integer 5 becomes 5L for a Long. Null passes through without parsing. A
	 * value that does not fit the target type throws, and invoke relies on that to skip overloads.
	 */
	private static Object cast(Object value, Type type) {
		return value == null ? null : JSON.parseObject(JSON.toJSONString(value), type);
	}

	/**
	 * Makes the named account of the input the current one (a new RequestContext on this thread).
	 */
	public RequestContext switchTo(String account) {
		JSONObject ids = accounts.getJSONObject(account);
		if (ids == null) {
			throw new IllegalArgumentException("unknown account " + account);
		}
		// A missing userId becomes 0 through getLongValue. The created context is returned so that
		// invoke can pass it to a constructor.
		return RequestContext.create(ids.getString("tenantId"), ids.getString("accountId"), ids.getLongValue("userId"));
	}

	/**
	 * Runs one call as its account and delivers the queued messages. A call is one of
	 * {"as", "call": "class.method", "args": [...]}, {"as", "print": entity, "select", "filter",
	 * "order"} or {"as", "sql", "params"}; the returned line holds its result or its error.
	 */
	public Map<String, Object> run(JSONObject call) {
		// A LinkedHashMap keeps the printed keys in order: as, the kind, then result or error,
		// then delivered.
		Map<String, Object> line = new LinkedHashMap<>();
		line.put("as", call.getString("as"));
		// Echoes every kind key that is present, but the branch below tries call first, then
		// print, then sql, so a call with several of these keys runs only the first.
		for (String kind : new String[] { "call", "print", "sql" }) {
			if (call.containsKey(kind)) {
				line.put(kind, call.getString(kind));
			}
		}
		try {
			// Switching inside the try turns an unknown account into an error line instead of
			// ending the whole run.
			RequestContext context = switchTo(call.getString("as"));
			Object result;
			if (call.containsKey("call")) {
				result = invoke(call.getString("call"), call.getJSONArray("args"), context);
			} else if (call.containsKey("print")) {
				result = print(call);
			} else {
				JSONArray params = call.getJSONArray("params");
				// Runs the SQL on the "bos" route with positional parameters. When "params" is
				// absent, an empty array is bound.
				result = DB.queryDataSet("CtCpExample", new DBRoute("bos"),
						new SqlBuilder().append(call.getString("sql"), params == null ? new Object[0] : params.toArray()));
			}
			// Converting inside the try reads and closes any DataSet right away, so a failure
			// while reading rows also becomes an error line.
			line.put("result", plain(result));
		} catch (Throwable e) {
			// Shows the cause when there is one that differs from the exception itself, so a
			// wrapped failure prints as the underlying exception's text.
			line.put("error", String.valueOf(e.getCause() != null && e.getCause() != e ? e.getCause() : e));
		}
		// Sits outside the try, so messages queued before a failure are still delivered.
		line.put("delivered", MQFactory.deliverAll());
		return line;
	}

	/**
	 * Splits the name at its last dot, so "a.b.C.m" loads class a.b.C and looks for m. Only public
	 * methods, including inherited ones, with that name and the same argument count are tried, in
	 * the order getMethods returns them. The first method whose arguments all convert is invoked.
	 */
	private static Object invoke(String name, JSONArray args, RequestContext context) throws Exception {
		int dot = name.lastIndexOf('.');
		// A name without a dot fails here with an index exception, which run reports as the call's
		// error.
		Class<?> cls = Class.forName(name.substring(0, dot));
		// A missing "args" array means a call with no arguments.
		int count = args == null ? 0 : args.size();
		for (Method method : cls.getMethods()) {
			if (!method.getName().equals(name.substring(dot + 1)) || method.getParameterCount() != count) {
				continue;
			}
			Object[] values = new Object[count];
			try {
				for (int i = 0; i < count; i++) {
					// Generic parameter types let cast build, for example, a List<Long> from a
					// JSON array of numbers.
					values[i] = cast(args.get(i), method.getGenericParameterTypes()[i]);
				}
			} catch (RuntimeException e) {
				// an overload whose parameter types do not fit the arguments
				continue;
			}
			Object target = null;
			// An instance method gets a fresh object for each call. The object is built with a
			// constructor taking a RequestContext when one exists, receiving the call's context,
			// or else with the public no-argument constructor. A static method is invoked with a
			// null target.
			if (!Modifier.isStatic(method.getModifiers())) {
				try {
					Constructor<?> withContext = cls.getConstructor(RequestContext.class);
					target = withContext.newInstance(context);
				} catch (NoSuchMethodException e) {
					target = cls.getConstructor().newInstance();
				}
			}
			try {
				return method.invoke(target, values);
			} catch (java.lang.reflect.InvocationTargetException e) {
				// Unwraps the reflective wrapper so the error line shows the method's own
				// exception. A thrown Error keeps the wrapper, and run then reduces it to its
				// cause.
				throw (Exception) (e.getCause() instanceof Exception ? e.getCause() : e);
			}
		}
		// Reached when no method matched by name and argument count, or when every candidate's
		// arguments failed to convert.
		throw new NoSuchMethodException(name + " with " + count + " arguments");
	}

	/**
	 * Each filter item is a three-element array of field, operator and value, such as ["billno",
	 * "=", "A001"], and becomes one QFilter. The entity, select and order strings are passed
	 * through to the query service as given.
	 */
	private static DataSet print(JSONObject call) {
		List<QFilter> filters = new ArrayList<>();
		JSONArray filter = call.getJSONArray("filter");
		for (int i = 0; filter != null && i < filter.size(); i++) {
			JSONArray item = filter.getJSONArray(i);
			filters.add(new QFilter(item.getString(0), item.getString(1), item.get(2)));
		}
		return QueryServiceHelper.queryDataSet("CtCpExample", call.getString("print"), call.getString("select"),
				filters.toArray(new QFilter[0]), call.getString("order"), 0);
	}

	/**
	 * A result in a JSON-friendly form: data sets and data rows become lists of maps, map keys text.
	 */
	public static Object plain(Object value) {
		// A DataSet is read to its end and closed by the try-with-resources. Column names are
		// lowercased, so a column BILLNO becomes the key billno.
		if (value instanceof DataSet) {
			List<Object> rows = new ArrayList<>();
			try (DataSet ds = (DataSet) value) {
				String[] names = ds.getRowMeta().getFieldNames();
				for (Row row : ds) {
					Map<String, Object> map = new LinkedHashMap<>();
					for (int i = 0; i < names.length; i++) {
						map.put(names[i].toLowerCase(), row.get(i));
					}
					rows.add(map);
				}
			}
			return rows;
		}
		if (value instanceof DynamicObject) {
			DynamicObject object = (DynamicObject) value;
			Map<String, Object> map = new LinkedHashMap<>();
			for (DynamicProperty prop : object.getDynamicObjectType().getProperties().values()) {
				Object item = object.get(prop.getName());
				// A property holding another DynamicObject is reduced to that object's primary
				// key, so a reference is not expanded into a whole object. Other values, such as
				// entry collections, are converted recursively.
				map.put(prop.getName(), item instanceof DynamicObject ? ((DynamicObject) item).getPkValue() : plain(item));
			}
			return map;
		}
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<>();
			for (Map.Entry<?, ?> item : ((Map<?, ?>) value).entrySet()) {
				Object key = item.getKey();
				// A key that is not text becomes its JSON text; for example, the Long key 7
				// becomes "7".
				map.put(key instanceof String ? (String) key : JSON.toJSONString(key), plain(item.getValue()));
			}
			return map;
		}
		if (value instanceof Collection) {
			List<Object> list = new ArrayList<>();
			for (Object item : (Collection<?>) value) {
				list.add(plain(item));
			}
			return list;
		}
		// Anything else, including null and plain scalars, is returned unchanged.
		return value;
	}
}
