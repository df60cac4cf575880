/*
 * Compiles a matching condition into evaluators, checks data rows against it and reports which
 * part failed. compile turns the grid filter rows into a QFilter plus a formula executor, and the
 * condition's expression and an optional custom expression into further executors. It also records
 * a description, a joined full expression and the variables these executors reference.
 * compileSubCondition splits the grid rows into independent AND-joined groups, each compiled by
 * its own child instance, so buildFailMessage can name the first group that fails.
 * executeCondition needs compile to have run first, since the executors are null until then.
 */
package kd.bos.ctcompare.compiler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.ctcompare.entity.CtCpCondition;
import kd.bos.ctcompare.getvaluemode.CtGetFormulaValue;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.LogicOperate;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.getvaluemode.GetConstValue;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;
import kd.bos.service.botp.convert.var.IVariableMode;
import kd.bos.service.botp.convert.var.SourceFieldVariable;
import kd.bos.servicehelper.user.UserService;

/**
 * 匹配条件的编译器
 *
 */
public class CtCpConditionCompiler {
	/**
	 * 匹配条件
	 */
	private CtCpCondition ctCpCondition;
	
	
	/**
	 * @return the ctCpCondition
	 */
	public CtCpCondition getCtCpCondition() {
		return ctCpCondition;
	}
	public void setCtCpCondition(CtCpCondition ctCpCondition) {
		this.ctCpCondition = ctCpCondition;
	}
	/**
	 * 转换成数据库过滤条件
	 */
	private List<QFilter> gridQFilters = new ArrayList<>();

	/**
	 * 对GRID条件进行转化以后的执行器
	 */
	private IGetValueMode gridFilterExecuter;
	
	/**
	 * 执行逻辑表达式
	 */
	private IGetValueMode expressionExecuter;
	
	/**
	 * 定制字段匹配条件 
	 */
	private List<QFilter> custQFilters = new ArrayList<>();
	
	/**
	 * 定制时，自定义的过滤字符串用于编译
	 */
	private String custFilterExpression;
	
	/**
	 * 自定义的表达式执行器
	 */
	private IGetValueMode custExpressionExecuter;
	
	/**
	 * 定制字段匹配条件的描述
	 */
	private String custFilterDesc;
	
	/**
	 * 编译好的子条件
	 */
	private List<CtCpConditionCompiler> subCondCompilers = new ArrayList<>();

	/**
	 * Set by compile: the condition's own description when it is not blank, otherwise the
	 * description produced from the grid filter rows.
	 */
	private String description;

	/**
	 * Set by compile from the non-blank grid script, expression and custom expression; for
	 * example, grid script A and expression B give "A and B".
	 */
	private String fullExpression;
	
	/**
	 * 引用到的变量列表
	 */
	private List<IVariableMode> vars = new ArrayList<>();


	public CtCpConditionCompiler(CtCpCondition ctCpCondition) {
		super();
		this.ctCpCondition = ctCpCondition;
	}

	/**
	 * Builds a compiler with no matching condition, holding only custom filters. The filters are
	 * copied into this instance's own list, and null is treated as empty. compileSubCondition uses
	 * this for its custom-condition child.
	 */
	public CtCpConditionCompiler(List<QFilter> custQFilters, String custFilterExpression, String custFilterDesc) {
		
		if(custQFilters != null){
			this.custQFilters.addAll(custQFilters);
		}
		this.custFilterExpression = custFilterExpression;
		this.custFilterDesc = custFilterDesc;
	}

	public CtCpConditionCompiler(CtCpCondition ctCpCondition, List<QFilter> custQFilters, String custFilterExpression,
			String custFilterDesc) {
		this.ctCpCondition = ctCpCondition;
		
		if(custQFilters != null){
			this.custQFilters.addAll(custQFilters);
		}
		this.custFilterExpression = custFilterExpression;
		this.custFilterDesc = custFilterDesc;
	}

	public String getDescription() {
		return this.description;
	}

	public String getFullExpression() {
		return this.fullExpression;
	}

	/**
	 * @return the gridQFilters
	 */
	public List<QFilter> getGridQFilters() {
		return gridQFilters;
	}

	/**
	 * @return the gridFilterExecuter
	 */
	public IGetValueMode getGridFilterExecuter() {
		return gridFilterExecuter;
	}

	/**
	 * @return the expressionExecuter
	 */
	public IGetValueMode getExpressionExecuter() {
		return expressionExecuter;
	}

	/**
	 * @return the custQFilters
	 */
	public List<QFilter> getCustQFilters() {
		return custQFilters;
	}

	/**
	 * @return the custFilterDesc
	 */
	public String getCustFilterDesc() {
		return custFilterDesc;
	}

	/**
	 * @param custFilterDesc to set
	 */
	public void setCustFilterDesc(String custFilterDesc) {
		this.custFilterDesc = custFilterDesc;
	}

	/**
	 * @return the custFilterExpression
	 */
	public String getCustFilterExpression() {
		return custFilterExpression;
	}

	/**
	 * @return the subCondCompilers
	 */
	public List<CtCpConditionCompiler> getSubCondCompilers() {
		return subCondCompilers;
	}

	/**
	 * @return the custExpressionExecuter
	 */
	public IGetValueMode getCustExpressionExecuter() {
		return custExpressionExecuter;
	}

	/**
	 * @return the vars
	 */
	public List<IVariableMode> getVars() {
		return vars;
	}
	
	/**
	 * Finds the entity the condition depends on, starting from the rule's source main type. A
	 * source field on a sub-entry always replaces the current type. A field on an entry replaces
	 * it only while it is still the bill type, so an entry never displaces a sub-entry already
	 * found. Reads vars, so compile must have run.
	 */
	public EntityType getDependEntityType(SingleRuleContext ruleContext){
		// 得到依赖的实体类型
		IDataEntityType dependType = ruleContext.getContext().getSourceMainType();

		for(IVariableMode var : vars){
			// 条件中引用到分录上的字段,此分录依赖当前执行的分录
			if(var instanceof SourceFieldVariable){
				IDataEntityType fldParentType = ((SourceFieldVariable)var).getSourceField().getParent();
				if(fldParentType instanceof SubEntryType){
					dependType = fldParentType;
				}else if(fldParentType instanceof EntryType && dependType instanceof BillEntityType) {
					dependType = fldParentType;
				}
			}
		}
		
		return (EntityType)dependType;
	}
	
	/**
	 * 编译,编译成功以后，先执行grid filter然后再执行表达式
	 */
	public void compile(FunctionManage funcLib, MainEntityType mainType) {
		String gridFilterDesc = null;
		List<String> exps = new ArrayList<>();
		// Without a condition, both executors are constants that evaluate to true, so only the
		// custom expression can reject a row.
		if(ctCpCondition == null){
			gridFilterExecuter = new GetConstValue(true);
			expressionExecuter = new GetConstValue(true);
		}else{
			FilterCondition filterCondition  = ctCpCondition.getFilterCondition();
			
			if(filterCondition != null && !CollectionUtils.isEmpty(filterCondition.getFilterRow())){
				
				FilterBuilder filterBuilder = new FilterBuilder(mainType, filterCondition);
				filterBuilder.setTimeService(new TimeService());
				filterBuilder.setUserService(new UserService());
				filterBuilder.buildFilter(false);
				// Cleared first so that gridQFilters holds exactly one QFilter, the one built
				// here.
				gridQFilters.clear();
				gridQFilters.add(filterBuilder.getQFilter());
				// 生成过滤脚本
				String[] filterScripts = filterBuilder.buildFilterScript();
				
				// buildFilterScript returns the formula script at index 0 and its readable
				// description at index 1. A blank script falls back to an always-true executor,
				// but the description is still kept.
				String gridFilterString = filterScripts[0];
				
				if(StringUtils.isNotBlank(gridFilterString)){
					gridFilterExecuter = new CtGetFormulaValue(funcLib, mainType, gridFilterString);
					exps.add(gridFilterString);
				}else {
					gridFilterExecuter = new GetConstValue(true);
				}
				
				gridFilterDesc = filterScripts[1];
			}else{
				gridFilterExecuter = new GetConstValue(true);
			}
			
			if(StringUtils.isBlank(ctCpCondition.getExpression())){
				
				expressionExecuter = new GetConstValue(true);
			}else{
				expressionExecuter = 
						new CtGetFormulaValue(funcLib,mainType,ctCpCondition.getExpression());
				
				exps.add(ctCpCondition.getExpression());
			}
		}

		if(StringUtils.isNotBlank(custFilterExpression)){
			custExpressionExecuter = 
					new CtGetFormulaValue(funcLib,mainType,custFilterExpression);
			exps.add(custFilterExpression);
		}else{
			custExpressionExecuter = new GetConstValue(true);
		}
		
		// 描述
		if(ctCpCondition != null && StringUtils.isNotBlank(ctCpCondition.getDescription().toString())){
			this.description = ctCpCondition.getDescription().toString();
		}else {
			this.description = gridFilterDesc;
		}
		// 完整表达式
		this.fullExpression=StringUtils.join(exps.toArray(), " and ");
		
		// vars is appended and never cleared, so a second compile on the same instance lists every
		// variable twice; getDependEntityType reads this list.
		vars.addAll(gridFilterExecuter.getVars());
		vars.addAll(expressionExecuter.getVars());
		vars.addAll(custExpressionExecuter.getVars());
	}
	
	/**
	 * 编译子条件，编译组成部分为单条件，便于后续自行判断执行与处理.
	 */
	public void compileSubCondition(FunctionManage funcLib, MainEntityType mainEntityType) {
		
		// There is nothing to split when there is neither a condition nor custom filters. Children
		// are added in a fixed order: grid groups, then the expression, then the custom part.
		// buildFailMessage reports the first failing child in that order.
		if(ctCpCondition == null && this.custQFilters.size() == 0){
			return;
		}
		// 把条件编译成子条件，每个子条件是一个自己的编译器CtCpConditionCompiler
		if(ctCpCondition != null 
				&& ctCpCondition.getFilterCondition() != null
				&& !ctCpCondition.getFilterCondition().getFilterRow().isEmpty()){
			
			// The filter condition is copied through a JSON round trip because splitFilterRows
			// strips brackets by changing rows in place; working on the copy leaves the original
			// condition's rows unchanged.
			String str = SerializationUtils.toJsonString(ctCpCondition.getFilterCondition());
			
			FilterCondition copyFilter = SerializationUtils.fromJsonString(str, FilterCondition.class);
			
			List<List<SimpleFilterRow>> rowGroups = splitFilterRows(copyFilter.getFilterRow());
		
			for(List<SimpleFilterRow> rows : rowGroups){
				FilterCondition filterCondition = new FilterCondition();
				
				filterCondition.setFilterRow(rows);
				
				CtCpCondition subCondition = new CtCpCondition();
				subCondition.setFilterCondition(filterCondition);
				
				// Each group becomes a condition holding only filter rows, so its child evaluates
				// just that group while its expression and custom executors are constant true.
				CtCpConditionCompiler subCondCompiler = new CtCpConditionCompiler(subCondition);
				subCondCompiler.compile(funcLib,mainEntityType);
				subCondCompilers.add(subCondCompiler);
			}
		}
		
		if(ctCpCondition != null 
				&& StringUtils.isNotBlank(ctCpCondition.getExpression())){
			
			CtCpCondition subCondition = new CtCpCondition();
			subCondition.setExpression(ctCpCondition.getExpression());
			subCondition.setDescription(ctCpCondition.getDescription());
			// The expression child keeps the parent's description, so a failure on it can be
			// reported in the same words.
			CtCpConditionCompiler subCondCompiler = new CtCpConditionCompiler(subCondition);
			subCondCompiler.compile(funcLib,mainEntityType);
			subCondCompilers.add(subCondCompiler);
		}
		
		if(!custQFilters.isEmpty() 
				|| StringUtils.isNotBlank(this.custFilterExpression)){
			
			CtCpConditionCompiler subCondCompiler = new CtCpConditionCompiler(custQFilters,custFilterExpression,custFilterDesc);
			subCondCompiler.compile(funcLib,mainEntityType);
			subCondCompilers.add(subCondCompiler);
		}
	}
	
	/**
	 * 使用本身的表达式执行器，判断传入dataRow是否满足当前表达式
	 * 
	 * @param fldProperties
	 * @param sourceRow
	 * @return
	 */
	public boolean executeCondition(Map<String, DynamicProperty> fldProperties, DynamicObject sourceRow){
		
		//先执行Grid过滤器，再执行表达式
		return (boolean)gridFilterExecuter.getValue(fldProperties, sourceRow) 
				&& (boolean)expressionExecuter.getValue(fldProperties, sourceRow)
				&& (boolean)custExpressionExecuter.getValue(fldProperties, sourceRow);
		
	}

	/**
	 * 使用本身的表达式执行器，判断传入dataRow是否满足当前表达式
	 * 
	 * @param fldAlias
	 * @param row
	 * @return
	 */
	public boolean executeCondition(Map<String, String> fldAlias, Row row){
		//先执行Grid过滤器，再执行表达式
		return (boolean)gridFilterExecuter.getValue(fldAlias, row) 
				&& (boolean)expressionExecuter.getValue(fldAlias, row)
				&& (boolean)custExpressionExecuter.getValue(fldAlias, row);
	}

	
	/**
	 * 构建失败提示信息
	 *
	 * @param fldProperties 提取的字段的元数据集合
	 * @param sourceRow 待校验的数据记录
         * @param outFormula 是否获取公式的定位模式
	 *
	 * @return 失败消息
	 */
	public String buildFailMessage(Map<String, DynamicProperty> fldProperties, DynamicObject sourceRow, boolean outFormula) {
		// Walks the compiled children in order and keeps the first one that rejects the row, so
		// the message names the narrowest failing part rather than the whole condition.
		// compileSubCondition must have run first, or there are no children to check.
		String failMessage = null;
		CtCpConditionCompiler subCondition = null;
		// 找到执行失败的子条件，一旦找到子条件就认定错了，不再看主条件呢，不然都是主条件，根本看不出来
		for (CtCpConditionCompiler condition : this.getSubCondCompilers()) {
			if (!condition.executeCondition(fldProperties, sourceRow)) {
				subCondition = condition;
				break;
			}
		}
		
		if (subCondition != null) {
            // With outFormula false, a readable description is chosen: the child's custom
            // description first, then the parent condition's description, then the child's own
            // description when it has one. With outFormula true this is skipped.
            if(!outFormula) {
                //如果有定义的匹配条件，优先用定义的匹配条件，因为有时主条件可能为空，子条件有非常多的条件，所以用定义的最合适
                if (StringUtils.isNotBlank(subCondition.getCustFilterDesc())) {
                    failMessage = String.format(this.getMultiLMismatchCondition(), subCondition.getCustFilterDesc());
                } else if (this.ctCpCondition != null && this.ctCpCondition.getDescription() != null && StringUtils.isNotBlank(this.ctCpCondition.getDescription().toString())) {
                    failMessage = String.format(this.getMultiLMismatchCondition(), this.getDescription());
                } else if (StringUtils.isNotBlank(subCondition.getDescription())) {
                    failMessage = String.format(this.getMultiLMismatchCondition(), subCondition.getDescription());
                }
            }
			
			//描述为空时，改用子条件的完整表达式
			if (StringUtils.isBlank(failMessage)) {
				// Still blank when outFormula is true or no description was found; the child's
				// full expression is then used.
				failMessage = String.format(this.getMultiLMismatchCondition(), subCondition.getFullExpression());
			}
		}
		
		if (failMessage == null && !this.executeCondition(fldProperties, sourceRow)) {
			failMessage = String.format(this.getMultiLMismatchCondition(), this.getFullExpression());
		}
		
		return failMessage;
	}
	
	/**
	 * 构建失败提示信息
	 *
	 * @param fldAlias 字段别名集合
	 * @param row 待校验的数据记录
     * @param outFormula 是否获取公式的定位模式
	 *
	 * @return 失败消息
	 */
	public String buildFailMessage(Map<String, String> fldAlias, Row row, boolean outFormula) {
		// Same selection as the DynamicObject overload, evaluated against a Row whose fields are
		// reached through fldAlias.
		String failMessage = null;
		CtCpConditionCompiler subCondition = null;
			// 找到执行失败的子条件，一旦找到子条件就认定错了，不再看主条件呢，不然都是主条件，根本看不出来
			for (CtCpConditionCompiler condition : this.getSubCondCompilers()) {
				if (!condition.executeCondition(fldAlias, row)) {
					subCondition = condition;
					break;
				}
			}

			if (subCondition != null) {
                if(!outFormula) {
                    // 如果有定义的匹配条件，优先用定义的匹配条件，因为有时主条件可能为空，子条件有非常多的条件，所以用定义的最合适
                    if (StringUtils.isNotBlank(subCondition.getCustFilterDesc())) {
                        failMessage = String.format(this.getMultiLMismatchCondition(), subCondition.getCustFilterDesc());
                    } else if (this.ctCpCondition != null && this.ctCpCondition.getDescription() != null && StringUtils.isNotBlank(this.ctCpCondition.getDescription().toString())) {
                        failMessage = String.format(this.getMultiLMismatchCondition(), this.getDescription());
                    } else if (StringUtils.isNotBlank(subCondition.getDescription())) {
                        failMessage = String.format(this.getMultiLMismatchCondition(), subCondition.getDescription());
                    }
                }

				// 描述为空时，改用子条件的完整表达式
				if (StringUtils.isBlank(failMessage)) {
					failMessage = String.format(this.getMultiLMismatchCondition(), subCondition.getFullExpression());
				}
			}

		if (failMessage == null && !this.executeCondition(fldAlias, row)) {
			failMessage = String.format(this.getMultiLMismatchCondition(), this.getFullExpression());
		}

		return failMessage;
	}


	/**
	 * 递规的将一个filter row中的条件，分拆为多个
	 * @param rows
	 * @return
	 */
	private List<List<SimpleFilterRow>> splitFilterRows(List<SimpleFilterRow> rows){
		// 分出来的组表
		List<List<SimpleFilterRow>> lstGroup = new ArrayList<>();
		
		
		// Splits rows into groups that can be checked separately, recursing into AND-joined
		// groups. For example, rows "(a=b and" and "c=d)" form one bracketed group; its outer pair
		// is stripped, and the retry yields [a=b] and [c=d]. With "a=b or c=d", the OR keeps both
		// rows in one group.
		if (rows == null || rows.isEmpty()) {
			return lstGroup;
		}
		
		// A single row cannot be split further and is returned as its own group.
		if (rows.size() == 1) {
			lstGroup.add(rows);
			return lstGroup;
		}
		
		// 求出所有条件的分组
		lstGroup  = splitByBracket(rows);
		
		// 如果分组不为空，且只有一个组，那么表示是被一个括号 ( ） 或括号括起来的，把这个括号拿掉，然后继续求分组
		if (lstGroup.isEmpty()) {
			return lstGroup;
		}
		
		// One group spanning every row means the whole list sits inside one outer bracket pair.
		// This relies on the first row's left bracket and the last row's right bracket being
		// non-empty once spaces are removed.
		if (lstGroup.size() == 1) {
			String leftBracket = rows.get(0).getLeftBracket().replace(" ", "");
			String rightBracket = rows.get(rows.size() - 1).getRightBracket().replace(" ", "");
			// 去掉最外层的一对括号
			rows.get(0).setLeftBracket(leftBracket.substring(1));
			rows.get(rows.size() - 1).setRightBracket(rightBracket.substring(1));
			lstGroup = splitFilterRows(rows);
		}
		
		if (lstGroup.size() > 1) {
			// 检查分组后，如果这些组之间的逻辑是"或",那么所有组就不能再拆分了，直接返回
			boolean hadOr = isJoinByOr(lstGroup);
			// An OR between groups means a row can pass through another group, so the groups are
			// not independent and all rows stay together as one group.
			if (hadOr) {
				lstGroup = new ArrayList<>();
				lstGroup.add(rows);
			} else {
				// 分组之后继续拆
				List<List<SimpleFilterRow>> tmpGroup = new ArrayList<>();
				tmpGroup.addAll(lstGroup);
				lstGroup.clear();
				// AND-joined groups are split again, so nested brackets inside each group are
				// handled recursively.
				for (List<SimpleFilterRow> group : tmpGroup) {
					// 拆分子组
					List<List<SimpleFilterRow>> subListGroup = splitFilterRows(group);
					lstGroup.addAll(subListGroup);
				}
			}
		}
		return lstGroup;
	}
	

	/**
	 * 按括号分组
	 * 
	 * @param rows
	 * @return
	 */
	private List<List<SimpleFilterRow>> splitByBracket(List<SimpleFilterRow> rows) {
		List<List<SimpleFilterRow>> lstGroup = new ArrayList<>();
		
		// Running count of unclosed left brackets; a group ends at the row where the count returns
		// to zero or below. For example, "(a=b and" gives 1, "c=d)" brings it back to 0 and closes
		// the group, "or (e=f" reopens it and "g=h)" closes a second group.
		int totalLeftBracket = 0;
		// 分组 ，当左括号抵消右括号以后，等于0时，表示是一个组。
		// 比如： (a = b and d = c) or (d=e and f=g)
		List<SimpleFilterRow> groupDetail = new ArrayList<>(); 
		for (SimpleFilterRow row : rows) {
			// Spaces are removed so that each remaining character counts as one bracket.
			int currLeftBracket = row.getLeftBracket().replace(" ", "").length();
			int currRightBracket = row.getRightBracket().replace(" ", "").length();
			totalLeftBracket = totalLeftBracket +  currLeftBracket - currRightBracket;
			if (totalLeftBracket > 0) {
				groupDetail.add(row);
			} else {
				groupDetail.add(row);
				lstGroup.add(groupDetail);
				groupDetail = new ArrayList<>();
			}
		}
		
		// 检查分好以后是全部的条件都分组了，有没有遗漏的，如果有，归集到一个组里面
		if (!groupDetail.isEmpty()) {
			// Rows left open because their brackets never balanced are collected as a final group.
			lstGroup.add(groupDetail);
		}
		
		return lstGroup;
	}


	/**
	 * 检查列表中条件组的关系，如果两个组之前为Or,
	 * 
	 * @param lstGroup
	 * @return
	 */
	private boolean isJoinByOr(List<List<SimpleFilterRow>> lstGroup) {
		// The logic stored on a group's last row joins it to the next group, so the last group is
		// skipped. A match on either the numeric value or the name of OR counts.
		boolean hadOr = false;
        // 分组之后，如果组之间为Or,那么必须整个组保持不变. a=b or c=d,因为整个条件有一组满足就为真。
		for (int i = 0; i < lstGroup.size() -1; i++) {
			List<SimpleFilterRow> group = lstGroup.get(i);
			String logic = group.get(group.size() -1).getLogic();	
			if (StringUtils.equals(logic, String.valueOf(LogicOperate.OR.getValue())) 
					|| StringUtils.equalsIgnoreCase(logic, LogicOperate.OR.toString())) {
				hadOr = true;
				break;
			}
		}
		return hadOr;
	}
	
	/**
	 * 不符合条件的提示
	 * 
	 * @return
	 */
	private String getMultiLMismatchCondition() {
		// Localized template whose %s receives the failing description or expression; it is loaded
		// on each call.
		return ResManager.loadKDString("不符合条件： %s",
				"CRConditionCompiler_0", "bos-mservice-botp");
	}
}
