/*
 * Definition of a compare scheme. It holds the scheme's identity and names, its source and target
 * entities, tenant path, version, enabled flag, compare types and monitored date field, plus
 * nested parts for basis, compare fields, scope, task tables and an optional auto config. Every
 * field has a getter and a setter, so a JSON library can read and write the whole definition as a
 * bean. The basis, field, scope and schema config parts are created empty, so callers can read
 * into them without null checks. The auto config alone starts as null.
 */
package kd.bos.ctcompare.entity;

/**
 * 对比方案定义，整体以JSON保存在bos_ctcompare_rule.ruleelement中
 */
public class CtCpRuleElement {

	/** 方案ID，即bos_ctcompare_rule的主键 */
	private String id;

	private String number;

	private String name;

	/** 源单实体 */
	private String sEntityKey;

	/** 目标单实体 */
	private String tEntityKey;

	/** 租户路径编码（bos_ctbotp_tenantpath） */
	private String tenantPathNumber;

	/** 当前版本，每次保存生成 */
	private Long currentVerId;

	/**
	 * Defaults to true, so a definition created without setting this flag counts as enabled.
	 */
	private boolean enabled = true;

	/** 比对类型，逗号分隔：1按字段、2按关联关系 */
	private String compareTypes = "";

	/** 源单监控日期字段 */
	private String monitordatefield;

	private CtCpBasis cpBasis = new CtCpBasis();

	private CtCpField cpField = new CtCpField();

	private CtCpScore cpScore = new CtCpScore();

	private CtCpSchemaConfig ctCpSchemaConfig = new CtCpSchemaConfig();

	/** 自动补推配置，可为空 */
	private CtCpAutoCpsConfig ctCpAutoCpsConfig;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getsEntityKey() {
		return sEntityKey;
	}

	public void setsEntityKey(String sEntityKey) {
		this.sEntityKey = sEntityKey;
	}

	public String gettEntityKey() {
		return tEntityKey;
	}

	public void settEntityKey(String tEntityKey) {
		this.tEntityKey = tEntityKey;
	}

	public String getTenantPathNumber() {
		return tenantPathNumber;
	}

	public void setTenantPathNumber(String tenantPathNumber) {
		this.tenantPathNumber = tenantPathNumber;
	}

	public Long getCurrentVerId() {
		return currentVerId;
	}

	public void setCurrentVerId(Long currentVerId) {
		this.currentVerId = currentVerId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns the raw comma-separated text, which is empty by default. Splitting it into types is
	 * left to the caller; for example, "1,2" names both kinds.
	 */
	public String getCompareTypes() {
		return compareTypes;
	}

	public void setCompareTypes(String compareTypes) {
		this.compareTypes = compareTypes;
	}

	/**
	 * The field keeps its all-lowercase spelling, so its accessors are getMonitordatefield and
	 * setMonitordatefield.
	 */
	public String getMonitordatefield() {
		return monitordatefield;
	}

	public void setMonitordatefield(String monitordatefield) {
		this.monitordatefield = monitordatefield;
	}

	public CtCpBasis getCpBasis() {
		return cpBasis;
	}

	public void setCpBasis(CtCpBasis cpBasis) {
		this.cpBasis = cpBasis;
	}

	public CtCpField getCpField() {
		return cpField;
	}

	public void setCpField(CtCpField cpField) {
		this.cpField = cpField;
	}

	public CtCpScore getCpScore() {
		return cpScore;
	}

	public void setCpScore(CtCpScore cpScore) {
		this.cpScore = cpScore;
	}

	public CtCpSchemaConfig getCtCpSchemaConfig() {
		return ctCpSchemaConfig;
	}

	public void setCtCpSchemaConfig(CtCpSchemaConfig ctCpSchemaConfig) {
		this.ctCpSchemaConfig = ctCpSchemaConfig;
	}

	/**
	 * May return null, unlike the other nested-part getters, because this part has no default.
	 */
	public CtCpAutoCpsConfig getCtCpAutoCpsConfig() {
		return ctCpAutoCpsConfig;
	}

	public void setCtCpAutoCpsConfig(CtCpAutoCpsConfig ctCpAutoCpsConfig) {
		this.ctCpAutoCpsConfig = ctCpAutoCpsConfig;
	}
}
