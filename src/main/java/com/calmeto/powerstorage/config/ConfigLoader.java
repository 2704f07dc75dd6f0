/*
 * Builds an in-memory device configuration from an XML stream: records, Modbus read blocks, typed
 * params with validation rules, grouped functions and communication limits. parse makes one pass
 * over pull-parser events. Start tags go to per-element helpers. Local variables carry context
 * from an enclosing element to the ones nested inside it: the last param, the last function, the
 * read function code of the enclosing paramconfig, and a stack of validators under construction.
 * End tags of param file the current param into the id map and into the holding or input list. End
 * tags of rule fold nested validators into their parent. After the pass, linkConfig drops function
 * references to unknown params, attaches params to the blocks whose address range and function
 * code cover them, and then ties block-capable functions to those blocks.
 */
package com.calmeto.powerstorage.config;

import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;

import com.calmeto.powerstorage.comm.ModbusFrame;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

/**
 * Instances are created only inside parse, at the start-document event, and filled through private
 * mutators. The public getters hand out the live fields, so anything a caller changes is seen by
 * every other holder of the loader.
 */
public class ConfigLoader {
    /**
     * Keyed by the integer id of each record element. A second record with the same id replaces
     * the first.
     */
    private SparseArray<RecommendationEntry> records = new SparseArray<>();
    /**
     * Every param that survives parsing, keyed by its id attribute. Re-putting an existing id
     * replaces the value but keeps the key's original position in iteration order.
     */
    private LinkedHashMap<String, DataBlock> params = new LinkedHashMap<>();
    /**
     * Blocks in document order. linkConfig later adds the ids of the params that fall inside each
     * block's address range.
     */
    private ArrayList<ModbusBlock> modbusBlocks = new ArrayList<>();
    /**
     * Every registered function by id. A later function with the same id replaces the earlier
     * entry here, but it is still appended to the category lists below.
     */
    private LinkedHashMap<String, ParamItem> functionsById = new LinkedHashMap<>();
    /**
     * Functions built from type "readonly", filled by registerFunction. Ids starting with "rsvd_"
     * are left out of this list.
     */
    private ArrayList<ParamItem> readOnlyFunctions = new ArrayList<>();
    /**
     * Functions built from type "writeonly". As with the read-only list, ids starting with "rsvd_"
     * are left out.
     */
    private ArrayList<ParamItem> writeOnlyFunctions = new ArrayList<>();
    /**
     * Every registered function that is a RelatedBlock, whatever its category. linkConfig relies
     * on this to cast its entries to RelatedBlock without a check.
     */
    private ArrayList<ParamItem> blockFunctions = new ArrayList<>();
    /**
     * Functions built from type "readwrite".
     */
    private ArrayList<ParamItem> readWriteFunctions = new ArrayList<>();
    /**
     * Functions built from type "structeddataexport". They are the only ones that accept
     * structeddata children.
     */
    private ArrayList<ParamItem> structedExportFunctions = new ArrayList<>();
    /**
     * The defaults stay in effect unless a commconfig element supplies all four integers and the
     * DeviceLimits constructor succeeds.
     */
    private DeviceLimits commConfig = new DeviceLimits(6,8100,5020,5015);
    /**
     * Params whose enclosing paramconfig had rfunc "03". linkConfig matches them only against
     * blocks with read function code 3.
     */
    private ArrayList<DataBlock> holdingParams = new ArrayList<>();
    /**
     * Params whose enclosing paramconfig had rfunc "04". linkConfig matches them only against
     * blocks with read function code 4.
     */
    private ArrayList<DataBlock> inputParams = new ArrayList<>();

    /**
     * Private so that the only way to get a loader is parse, which also runs the linking step.
     */
    private ConfigLoader() {

    }

    /**
     * Returns null when the parser or any helper lets an exception escape during the event loop,
     * so a partial configuration is never handed out from that stage. An exception during linking
     * is only logged, and the loader is returned as it stands. Params, functions and rules depend
     * on the order of elements: a refparam or structeddata attaches to the most recent function,
     * and a rule attaches to the most recent param.
     */
    public static ConfigLoader parse(InputStream inputStream) {
        // Assigned at the start-document event. Every helper that takes it assumes it is non-null.
        ConfigLoader mConfig = null;
        // The most recently started param. It is not cleared at the param end tag, so a rule that
        // appears after a param has closed still reports and attaches against that param. It is
        // null while the latest param element failed to parse.
        DataBlock iparam = null;
        // The most recent function, or null when its type was missing or unknown. Its refparam and
        // structeddata children then only produce log lines.
        ParamItem function = null;
        // Read function code of the enclosing paramconfig ("03" or "04"). It is reset to null at
        // that element's end tag.
        String readItemType = null;
        // Holds the validators of rule elements that are still open. Each successful rule start
        // pushes one, and each rule end pops one.
        Stack<Validator> validationStack = new Stack<>();
        try {
            // Android's pull parser, with the stream decoded as UTF-8 regardless of any encoding
            // the document declares.
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            // The first event is START_DOCUMENT, which creates the loader. next() advances until
            // END_DOCUMENT ends the loop.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT: //文档开始事件,可以进行数据初始化处理
                        mConfig = new ConfigLoader();
                        break;
                    case XmlPullParser.START_TAG: //元素开始事件
                        // Element names are compared ignoring case. Unrecognised elements are
                        // skipped silently, but their children are still visited.
                        if ("record".equalsIgnoreCase(parser.getName())) {
                            parseRecord(mConfig, parser);
                        } else if ("modbusblock".equalsIgnoreCase(parser.getName())) {
                            parseModbusBlock(mConfig, parser);
                        }else if ("validtion".equalsIgnoreCase(parser.getName())) {
                            // Starting a validtion element empties the stack, so validators left
                            // over from an earlier, unbalanced rule group cannot be chained into
                            // the new one.
                            validationStack.clear();
                        } else if ("rule".equalsIgnoreCase(parser.getName())) {
                            // Pushes a validator for this rule when its attributes are valid.
                            // iparam is passed only for log context. Attaching happens at the end
                            // tag.
                            parseValidationRule(iparam, validationStack, parser);
                        } else if ("param".equalsIgnoreCase(parser.getName())) {
                            // Replaces the current param. It may be null when the element is
                            // invalid, in which case its end tag stores nothing.
                            iparam = parseParam(parser);
                        } else if ("function".equalsIgnoreCase(parser.getName())) {
                            // Builds and registers the function immediately, so it is in the id
                            // map even if none of its children parse.
                            function = createFunction(mConfig, parser);
                        } else if ("refparam".equalsIgnoreCase(parser.getName())) {
                            parseRefParam(function, parser);
                        } else if ("structeddata".equalsIgnoreCase(parser.getName())) {
                            parseStructedData(function, parser);
                        } else if ("commconfig".equalsIgnoreCase(parser.getName())) {
                            parseCommConfig(mConfig, parser);
                        }
                        else if("paramconfig".equalsIgnoreCase(parser.getName())) {
                         // Captured here and used at each nested param's end tag to pick the
                         // holding or input list.
                         readItemType = readFunctionCode(mConfig, parser);
                        }
                         else if("config".equalsIgnoreCase(parser.getName()))
                        {
                            // The config element sets the process-wide Modbus device address, not
                            // a field of this loader.
                            parseModbusId(parser);
                        }
                        break;
                    case XmlPullParser.END_TAG:  //元素结束事件
                        if ("param".equalsIgnoreCase(parser.getName())) {
                            //将iparam添加到集合
                            if (mConfig != null && iparam != null) {
                                // Stored at the end tag rather than the start tag, so the param is
                                // filed after its nested rule elements have set its validator.
                                mConfig.putParam(iparam.getId(), iparam);
                                // "03" and "04" are matched ignoring case. Any other value, or no
                                // enclosing paramconfig, leaves the param only in the id map.
                                // linkConfig then never assigns it to a block.
                                if ("03".equalsIgnoreCase(readItemType)) {
                                    mConfig.addHoldingParam(iparam);
                                } else if ("04".equalsIgnoreCase(readItemType)) {
                                    mConfig.addInputParam(iparam);
                                } else {
                                    Log.e("com.sinengpower.android.powerinsight.config.Config", "read type not init");
                                }
                            }
                        }
                       else if("paramconfig".equalsIgnoreCase(parser.getName()))
                        {
                         // Cleared so that a param outside any paramconfig is reported as
                         // uninitialised instead of inheriting the previous section's code.
                         readItemType = null;
                        }
                        else if ("rule".equalsIgnoreCase(parser.getName())) {
                            // Pops the rule that is closing. If an outer rule is still open, the
                            // popped validator is handed to it through setNext. If the popped one
                            // is outermost, it becomes the param's rule. Example: <rule
                            // type="and"><rule type="rangevalue" from="0" to="10"/></rule>. The
                            // inner end pops the range validator and calls setNext on the
                            // AllValidator. The outer end pops the AllValidator and sets it on the
                            // param.
                            if (validationStack.size() > 0) {
                                Validator current = validationStack.pop();
                                if (validationStack.size() > 0) {
                                    validationStack.peek().setNext(current);
                                }
                                else {
                                    if (iparam != null) {
                                        iparam.setRule(current);
                                    }
                                    else {
                                        Log.e("com.sinengpower.android.powerinsight.config.Config", "param is null for validation rule.");
                                    }
                                }
                            } else {
                                // An end tag with nothing on the stack means its start pushed
                                // nothing, for example because of a bad type or bad bounds. It is
                                // logged with the current param.
                                Log.e("com.sinengpower.android.powerinsight.config.Config", "validationStack is empty when paser rule endtag. " + describeParam(iparam));
                            }
                        }
                        break;
                }
            }
        } catch (Throwable e) {
            // Every error from the parse stage lands here, so the caller sees only null and must
            // read the log for the cause.
            Log.e("com.sinengpower.android.powerinsight.config.Config", "load config error", e);
            return null;
        }

        try {
            // Linking runs only after the whole document has been read, because a function may
            // reference a param that is declared later.
            linkConfig(mConfig);
        } catch (Throwable e) {
            Log.e("com.sinengpower.android.powerinsight.config.Config", "link config component error", e);
        }
        // Returned even when linking stopped part-way, in which case some blocks or functions lack
        // their links.
        return mConfig;

    }

    /**
     * Builds the suffix that rule-error messages append. It starts with a space because it is
     * concatenated straight after other text.
     */
    private static String describeParam(DataBlock param) {
        if (param == null) {
            return " current param is null";
        }
        return " current param:" + " paramId = " + param.getId() + " paramType = " + param.getTypeName() + " paramNameResname = " + (param.getName() == null ? "null" : param.getName()) + " paramStartAddr = " + String.valueOf(param.getStartAddress());
    }

    /**
     * Returns the rfunc attribute even when it is neither "03" nor "04". Params under such a
     * paramconfig then fall into the parse loop's "read type not init" branch.
     */
    private static String readFunctionCode(ConfigLoader config, XmlPullParser parser) {
        String readItemType;
        readItemType = parser.getAttributeValue(null, "rfunc");
        if (!"03".equalsIgnoreCase(readItemType) && !"04".equalsIgnoreCase(readItemType)) {
            Log.e("com.sinengpower.android.powerinsight.config.Config", "read type error" + readItemType);
        }
        return readItemType;
    }

    /**
     * Like describeParam, but for refparam and structeddata messages. A null function is named
     * explicitly, since that is the usual cause of those errors.
     */
    private static String describeFunction(ParamItem function) {
        if (function == null) {
            return " current function is null";
        }
        return " current function:" + " functionId = " + function.getId() + " functionNameResname = " + (function.getDescription() == null ? "null" : function.getDescription());
    }

    /**
     * SparseArray replaces any earlier record stored under the same key.
     */
    private void putRecord(int key, RecommendationEntry value) {
        this.records.put(key, value);
    }

    /**
     * Blocks are only appended. Their param ids are filled in later by linkConfig.
     */
    private void addModbusBlock(ModbusBlock value) {
        this.modbusBlocks.add(value);
    }

    /**
     * The bounds are formatted as boxed values, so a missing from or to appears as "null" in the
     * message.
     */
    private static void logRangeValueError(DataBlock param, Double rangFrom, Double rangTo, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse rangevalue rule error:" + (" rangFrom = " + (rangFrom == null ? "null" : String.valueOf(rangFrom))) + (" rangTo = " + (rangTo == null ? "null" : String.valueOf(rangTo))) + describeParam(param), throwable);
    }

    /**
     * Called both when an integer bound is missing (with no throwable) and when the
     * LengthValidator constructor throws.
     */
    private static void logCharLenRangeError(DataBlock param, Integer charLenFrom, Integer charLenTo, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse charlenrange rule error:" + (" charLenFrom = " + (charLenFrom == null ? "null" : String.valueOf(charLenFrom))) + (" charLenTo = " + (charLenTo == null ? "null" : String.valueOf(charLenTo))) + describeParam(param), throwable);
    }

    /**
     * Shared by both BCD rule kinds. The date range rule passes null for relate, and both kinds
     * pass null for the throwable.
     */
    private static void logBcdRuleError(DataBlock param, String from, String to, Boolean relate, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse bcd rule error:" + (" rangFrom = " + (from == null ? "null" : String.valueOf(from))) + (" rangTo = " + (to == null ? "null" : String.valueOf(to))) + (" relate = " + (relate == null ? "null" : String.valueOf(relate))) + describeParam(param), throwable);
    }

    /**
     * Creates one validator from the rule's type attribute and pushes it only on success. A rule
     * that fails pushes nothing, so its end tag pops whatever validator is below it on the stack.
     * Type names are matched ignoring case. param is used only to describe the context in log
     * messages.
     */
    private static void parseValidationRule(DataBlock param, Stack<Validator> validationStack, XmlPullParser parser) {
        //读取rule
        String type = parser.getAttributeValue(null, "type");
        Validator current = null;
        // A missing or empty type is only logged. current stays null and the stack is untouched.
        if (type == null || type.isEmpty()) {
            Log.e("com.sinengpower.android.powerinsight.config.Config", "parse rule error:" + (" ruleType = " + (type == null ? "null" : type)) + describeParam(param));
        } else if ("or".equalsIgnoreCase(type)) {
            //创建anyvalidator， 不需要参数
            current = new AnyValidator();
            // Composite validators take no attributes. Their children are attached by the parse
            // loop when each inner rule's end tag chains it through setNext.
            validationStack.push(current);
        } else if ("and".equalsIgnoreCase(type)) {
            //创建allvalidator， 不需要参数
            current = new AllValidator();
            validationStack.push(current);
        } else if ("charlenrange".equalsIgnoreCase(type)) {
            //创建charlenrangevalidator， 需要from,to
            Integer charLenFrom = parseIntValue(parser.getAttributeValue(null, "from"));
            Integer charLenTo = parseIntValue(parser.getAttributeValue(null, "to"));
            if (charLenFrom == null || charLenTo == null) {
                logCharLenRangeError(param, charLenFrom, charLenTo, null);
            } else {
                try {
                    // Any exception from the constructor is logged and nothing is pushed.
                    current = new LengthValidator(charLenFrom, charLenTo);
                    validationStack.push(current);
                } catch (Throwable throwable) {
                    logCharLenRangeError(param, charLenFrom, charLenTo, throwable);
                }
            }
        } else if ("rangevalue".equalsIgnoreCase(type)) {
            //创建rangevalidator， 需要from,to
            Double rangFrom = parseDoubleValue(parser.getAttributeValue(null, "from"));
            Double rangTo = parseDoubleValue(parser.getAttributeValue(null, "to"));
            if (rangFrom == null || rangTo == null) {
                logRangeValueError(param, rangFrom, rangTo, null);
            } else {
                try {
                    current = new RangeValidator(rangFrom, rangTo);
                    validationStack.push(current);
                } catch (Throwable throwable) {
                    logRangeValueError(param, rangFrom, rangTo, throwable);
                }
            }
        } else if ("discretevalue".equalsIgnoreCase(type)) {
            //创建ValueListValidator， 需要value = value1, value2
            String disValue = parser.getAttributeValue(null, "value");
            if (disValue == null || disValue.isEmpty()) {
                Log.e("com.sinengpower.android.powerinsight.config.Config", "parse discretevalue rule error:" + (" discretevalue = " + (disValue == null ? "null" : disValue)) + describeParam(param));
            } else {
                try {
                    current = new com.calmeto.powerstorage.config.ValueListValidator();
                    // A malformed item is logged and skipped while the rest are still added. The
                    // validator is pushed even when every item was rejected.
                    String[] values = disValue.split(",");
                    for (String item : values) {
                        Double value = parseDoubleValue(item);
                        if (value == null) {
                            Log.e("com.sinengpower.android.powerinsight.config.Config", "parse discretevalue rule error:" + (" discretevalue = " + (disValue == null ? "null" : disValue)) + describeParam(param));
                        } else {
                            ((com.calmeto.powerstorage.config.ValueListValidator) current).addValue(value.doubleValue());
                        }
                    }
                    //完成后需要将实例化的validtor存储到stack
                    validationStack.push(current);
                } catch (Throwable throwable) {
                    Log.e("com.sinengpower.android.powerinsight.config.Config", "parse discretevalue rule error:" + (" discretevalue = " + (disValue == null ? "null" : disValue)) + describeParam(param), throwable);
                }
            }
        } else if ("discretecharvalue".equalsIgnoreCase(type)) {
            //需要value = "value1, value2" 创建charsetvalidator

            String disCharValue = parser.getAttributeValue(null, "value");
            if (disCharValue == null || disCharValue.isEmpty()) {
                Log.e("com.sinengpower.android.powerinsight.config.Config", "parse discretecharvalue rule error:" + ("discretecharvalue = " + (disCharValue == null ? "null" : disCharValue)) + describeParam(param));
            } else {
                try {
                    // The raw attribute string is handed to CharSetValidator unsplit. How it is
                    // interpreted is up to that class.
                    current = new com.calmeto.powerstorage.config.CharSetValidator(disCharValue);
                    validationStack.push(current);
                } catch (Throwable throwable) {
                    Log.e("com.sinengpower.android.powerinsight.config.Config", "parse discretecharvalue rule error:" + ("discretecharvalue = " + (disCharValue == null ? "null" : disCharValue)) + describeParam(param), throwable);
                }
            }
        } else if ("intergervalue".equalsIgnoreCase(type)) {
            //创建integervalidator 不需要任何参数
            current = new IntegerValidator();
            validationStack.push(current);
        } else if ("bytebcdrangevalue".equalsIgnoreCase(type)) {
            //创建ByteBcdRangeValidator 需要from,to, relate
            String bcdRangeFrom = parser.getAttributeValue(null, "from");
            String bcdRangeTo = parser.getAttributeValue(null, "to");
            // Missing relate yields null and the rule is skipped. Any non-empty value other than
            // "true" (ignoring case) counts as false.
            Boolean relate = parseBooleanAttr(parser.getAttributeValue(null, "relate"));
            // from and to are passed on as raw strings. Only their presence is checked here, and
            // the constructor is left to judge their format.
            if (bcdRangeFrom == null || bcdRangeTo == null || relate == null) {
                logBcdRuleError(param, bcdRangeFrom, bcdRangeTo, relate, null);
            } else {
                try {
                    current = new com.calmeto.powerstorage.config.ByteBcdRangeValidator(bcdRangeFrom, bcdRangeTo, relate);
                    validationStack.push(current);
                } catch (Throwable throwable) {
                    logBcdRuleError(param, bcdRangeFrom, bcdRangeTo, relate, null);
                }
            }
        } else if ("shortbcdrangevalue".equalsIgnoreCase(type)) {
            //需要from,to
            String dateFrom = parser.getAttributeValue(null, "from");
            String dateTo = parser.getAttributeValue(null, "to");
            if (dateFrom == null || dateTo == null) {
                logBcdRuleError(param, dateFrom, dateTo, null, null);
            } else {
                try {
                    // Pushes a DateRangeRule built from the raw from and to strings. Errors reuse
                    // the BCD rule logger.
                    current = new com.calmeto.powerstorage.config.DateRangeRule(dateFrom, dateTo);
                    validationStack.push(current);
                } catch (Throwable throwable) {
                    logBcdRuleError(param, dateFrom, dateTo, null, null);
                }
            }
        }

    }

    /**
     * Replaces the default limits. It is called only after all four values have been read.
     */
    private void setCommConfig(DeviceLimits commConfig) {
        this.commConfig = commConfig;
    }

    /**
     * Runs in three steps whose order matters: first prune unknown param ids from function
     * references, then attach params to blocks, then relate block functions to blocks through the
     * param ids the second step attached. The first step ensures every remaining reference can be
     * found in the params map.
     */
    private static void linkConfig(ConfigLoader mConfig) {
        //遍历只读、只写、读写、结构化导出功能， 对于不存在的参数移除
        for (ParamItem item : mConfig.getReadOnlyFunctions()) {
            removeUnknownParams(mConfig, item);
        }
        for (ParamItem item : mConfig.getWriteOnlyFunctions()) {
            removeUnknownParams(mConfig, item);
        }
        for (ParamItem item : mConfig.getReadWriteFunctions()) {
            removeUnknownParams(mConfig, item);
        }
        for (ParamItem item : mConfig.getStructedExportFunctions()) {
            removeUnknownParams(mConfig, item);
        }
        //把参数和modbusblock关联起来
        Map<String, DataBlock> params = mConfig.getParams();
        List<ModbusBlock> blocks = mConfig.getBlocks();
        // Each param is tested against every block, so a param can join several overlapping
        // blocks. List membership uses List.contains, which scans the list once per block.
        for (DataBlock param : params.values()) {
            for (ModbusBlock block : blocks) {
                if (mConfig.getHoldingParams().contains(param)) {
                    // Holding params are matched only with blocks read by function code 3. Input
                    // params are matched with code 4 in the branch below.
                    if (block.getReadFunctionCode() == 3) {
                        //检查参数区间vs modbus block 区间
                        if (param.getStartAddress() >= block.getStartAddress() && param.getStartAddress() + param.getWordCount() - 1 <= block.getEndAddress()) {
                            block.addParamId(param.getId());
                        }
                    }
                }
                // Separate from the holding check, so a param placed in both lists could join
                // blocks of both function codes.
                if (mConfig.getInputParams().contains(param)) {
                    if (block.getReadFunctionCode() == 4) {
                        //检查参数区间vs modbus block 区间
                        if (param.getStartAddress() >= block.getStartAddress() && param.getStartAddress() + param.getWordCount() - 1 <= block.getEndAddress()) {
                            block.addParamId(param.getId());
                        }
                    }
                }
            }
        }
        // Every entry of blockFunctions is a RelatedBlock because registerFunction adds only
        // those, which is what makes the unchecked casts below hold.
        for (ParamItem function : mConfig.getBlockFunctions()) {
            for (String paramId : function.getRefParamIds()) {
                for (ModbusBlock block : mConfig.getBlocks()) {
                    // A correction param (DerivedParam) has no block of its own to match. The
                    // function is related to whichever block holds the param it targets.
                    DataBlock refParam = params.get(paramId);
                    if (refParam != null) {
                        if (refParam instanceof DerivedParam) {
                            if (block.getParamIds().contains(((DerivedParam) refParam).getTargetParamId())) {
                                // The contains check keeps each block id at most once per
                                // function, in the order the blocks are first matched.
                                if (!((RelatedBlock) function).getRelatedBlockIds().contains(block.getId())) {
                                    ((RelatedBlock) function).addRelatedBlockId(block.getId());
                                }
                            }
                        }
                    }
                    // Direct match: the block already lists the referenced param id from the
                    // second linking step.
                    if (block.getParamIds().contains(paramId)) {
                        if (!((RelatedBlock) function).getRelatedBlockIds().contains(block.getId())) {
                            ((RelatedBlock) function).addRelatedBlockId(block.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Ids are collected first and removed afterwards, because removing while iterating the same
     * list would throw ConcurrentModificationException. List.remove(Object) drops one occurrence
     * per call. Since a repeated unknown id is collected once per occurrence, every copy is
     * removed.
     */
    private static void removeUnknownParams(ConfigLoader config, ParamItem item) {
        if (config == null || item == null) {
            return;
        }
        Map<String, DataBlock> params = config.getParams();
        List<String> paramrefs = item.getRefParamIds();
        ArrayList<String> toRemove = new ArrayList<>();
        for (String paramId : paramrefs) {
            if (!params.containsKey(paramId)) {
                toRemove.add(paramId);
            }
        }
        for (String paramId : toRemove) {
            paramrefs.remove(paramId);
            Log.e("com.sinengpower.android.powerinsight.config.Config", String.format("remove the unexist param: %s from function: %s", paramId, item.getId()));
        }
    }

    /**
     * Used when the structeddata element has no suitable function to attach to, so there is no
     * exception to report.
     */
    private static void logStructedDataWarning(ParamItem function, String structedDataId, String structedDataNameResName, String structedDataStorageType, String structedDataByteOrder, Integer structedDataStartAddrModbusId, Integer structedDataAddrCountModbusId, Integer structedDataDataCountModbusId, Integer structedDataWriteIndexModbusId, Integer structedDataSoftVersionModbusId) {
        logStructedDataError(function, structedDataId, structedDataNameResName, structedDataStorageType, structedDataByteOrder, structedDataStartAddrModbusId, structedDataAddrCountModbusId, structedDataDataCountModbusId, structedDataWriteIndexModbusId, structedDataSoftVersionModbusId, null);
    }

    /**
     * Prints every attribute with null shown as "null", so the message shows which value was
     * missing.
     */
    private static void logStructedDataError(ParamItem function, String structedDataId, String structedDataNameResName, String structedDataStorageType, String structedDataByteOrder, Integer structedDataStartAddrModbusId, Integer structedDataAddrCountModbusId, Integer structedDataDataCountModbusId, Integer structedDataWriteIndexModbusId, Integer structedDataSoftVersionModbusId, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse structeddata error:" + (" structedDataId = " + (structedDataId == null ? "null" : structedDataId)) + (" structedDataNameResName = " + (structedDataNameResName == null ? "null" : structedDataNameResName)) + (" structedDataStorageType = " + (structedDataStorageType == null ? "null" : structedDataStorageType)) + (" structedDataByteOrder = " + (structedDataByteOrder == null ? "null" : structedDataByteOrder)) + (" structedDataStartAddrModbusId = " + (structedDataStartAddrModbusId == null ? "null" : String.valueOf(structedDataStartAddrModbusId))) + (" structedDataAddrCountModbusId = " + (structedDataAddrCountModbusId == null ? "null" : String.valueOf(structedDataAddrCountModbusId))) + (" structedDataDataCountModbusId = " + (structedDataDataCountModbusId == null ? "null" : String.valueOf(structedDataDataCountModbusId))) + (" structedDataWriteIndexModbusId = " + (structedDataWriteIndexModbusId == null ? "null" : String.valueOf(structedDataWriteIndexModbusId))) + (" structedDataSoftVersionModbusId = " + (structedDataSoftVersionModbusId == null ? "null" : String.valueOf(structedDataSoftVersionModbusId))) + describeFunction(function), throwable);
    }

    /**
     * Attaches a StructuredDataConfig only to a function of type structeddataexport. Under any
     * other function, or with no function, the element is only logged. The start address, address
     * count, data count and write index values are unboxed, so if any of them is missing the
     * NullPointerException is caught and the element is dropped with a log line. The soft version
     * value stays boxed and may be null.
     */
    private static void parseStructedData(ParamItem function, XmlPullParser parser) {
        //读取structeddata节点
        String structedDataId = parser.getAttributeValue(null, "id");
        String structedDataNameResName = parser.getAttributeValue(null, "nameresname");
        String structedDataStorageType = parser.getAttributeValue(null, "storagetype");
        String structedDataByteOrder = parser.getAttributeValue(null, "byteorder");
        Integer structedDataStartAddrModbusId = parseIntValue(parser.getAttributeValue(null, "startaddrmodbusid"));
        Integer structedDataAddrCountModbusId = parseIntValue(parser.getAttributeValue(null, "addrcountmodbusid"));
        Integer structedDataDataCountModbusId = parseIntValue(parser.getAttributeValue(null, "datacountmodbusid"));
        Integer structedDataWriteIndexModbusId = parseIntValue(parser.getAttributeValue(null, "writeindexmodbusid"));
        Integer structedDataSoftVersionModbusId = parseIntValue(parser.getAttributeValue(null, "softversionmodbusid"));

        if (function == null || !(function instanceof StructuredConfigGroup)) {
            logStructedDataWarning(function, structedDataId, structedDataNameResName, structedDataStorageType, structedDataByteOrder, structedDataStartAddrModbusId, structedDataAddrCountModbusId, structedDataDataCountModbusId, structedDataWriteIndexModbusId, structedDataSoftVersionModbusId);
        } else {
            try {
                StructuredDataConfig structedData = new StructuredDataConfig(structedDataId, structedDataNameResName, structedDataStorageType, structedDataByteOrder, structedDataStartAddrModbusId.intValue(), structedDataAddrCountModbusId.intValue(), structedDataDataCountModbusId.intValue(), structedDataWriteIndexModbusId.intValue(), structedDataSoftVersionModbusId);
                ((StructuredConfigGroup) function).addBlock(structedData);
            } catch (Throwable throwable) {
                logStructedDataError(function, structedDataId, structedDataNameResName, structedDataStorageType, structedDataByteOrder, structedDataStartAddrModbusId, structedDataAddrCountModbusId, structedDataDataCountModbusId, structedDataWriteIndexModbusId, structedDataSoftVersionModbusId, throwable);
            }
        }
    }

    /**
     * Only reached with a null id. The message prints its value for uniformity with the other
     * loggers.
     */
    private static void logModbusIdNull(Integer modbusId) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse modbus id null:" + (" modbusId = " + (modbusId == null ? "null" : String.valueOf(modbusId))));
    }

    /**
     * The throwable is usually the NullPointerException raised by unboxing a missing attribute in
     * parseCommConfig.
     */
    private static void logCommConfigError(Integer maxOnceWriteAddrCount, Integer passwordCheckAddr, Integer commonDataReadCmdAddr, Integer energyDataReadCmdAddr, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse commconfig error:" + (" maxOnceWriteAddrCount = " + (maxOnceWriteAddrCount == null ? "null" : String.valueOf(maxOnceWriteAddrCount))) + (" passwordCheckAddr = " + (passwordCheckAddr == null ? "null" : String.valueOf(passwordCheckAddr))) + (" commonDataReadCmdAddr = " + (commonDataReadCmdAddr == null ? "null" : String.valueOf(commonDataReadCmdAddr))) + (" energyDataReadCmdAddr = " + (energyDataReadCmdAddr == null ? "null" : String.valueOf(energyDataReadCmdAddr))), throwable);
    }

    /**
     * Used when a required record attribute is missing, so there is no throwable.
     */
    private static void logRecordWarning(Integer recodeId, String recordNameResName, Integer recordLevel) {
        logRecordError(recodeId, recordNameResName, recordLevel, null);
    }

    /**
     * Also used when the RecommendationEntry constructor throws.
     */
    private static void logRecordError(Integer recodeId, String recordNameResName, Integer recordLevel, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse record error:" + (" recodeId = " + (recodeId == null ? "null" : String.valueOf(recodeId))) + (" nameResName = " + (recordNameResName == null ? "null" : recordNameResName)) + (" recordLevel = " + (recordLevel == null ? "null" : String.valueOf(recordLevel))), throwable);
    }

    /**
     * Called only from the param end tag, after any nested rule has been attached.
     */
    private void putParam(String key, DataBlock value) {
        this.params.put(key, value);
    }

    /**
     * Reports a block skipped for a missing id, start or end address, before any construction is
     * tried.
     */
    private static void logModbusBlockWarning(String modbusblockId, Integer startAddress, Integer endAddress, Integer readPeriodSeconds) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse modbusblock error:" + (" modbusblockId = " + (modbusblockId == null ? "null" : modbusblockId)) + (" startAddress = " + (startAddress == null ? "null" : String.valueOf(startAddress))) + (" endAddress = " + (endAddress == null ? "null" : String.valueOf(endAddress))) + (" readPeriodSeconds = " + (readPeriodSeconds == null ? "null" : String.valueOf(readPeriodSeconds))));
    }

    /**
     * Reports a block whose construction threw, including the NullPointerException from a missing
     * rfunc, wfunc or oncereadmaxaddrcount.
     */
    private static void logModbusBlockError(String modbusblockId, Integer startAddress, Integer endAddress, Integer readPeriodSeconds, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse modbusblock error:" + (" modbusblockId = " + (modbusblockId == null ? "null" : modbusblockId)) + (" startAddress = " + (startAddress == null ? "null" : String.valueOf(startAddress))) + (" endAddress = " + (endAddress == null ? "null" : String.valueOf(endAddress))) + (" readPeriodSeconds = " + (readPeriodSeconds == null ? "null" : String.valueOf(readPeriodSeconds))), throwable);
    }

    /**
     * Despite its parameter names, createFunction uses it for a function whose type is missing or
     * unrecognised. It forwards to logFunctionError with no throwable.
     */
    private static void logUnknownParamType(String paramId, String paramType, String paramNameResname) {
        logFunctionError(paramId, paramType, paramNameResname, null);
    }

    /**
     * Reached when the type attribute names none of the supported param kinds, so parseParam
     * returns null.
     */
    private static void logUnsupportedParam(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse param error, unsupported param:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)));
    }

    /**
     * Shared by the decimal-family and BCD-family builders. The message starts with the raw type
     * string, so one helper serves every kind that uses isunsigned, mufactor, unitresname and
     * digits.
     */
    private static void logTypedParamError(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname, Boolean isUnsigned, Double mufactor, String unitResName, Integer digits) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse " + paramType + " param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)) + (" isUnsigned = " + (isUnsigned == null ? "null" : String.valueOf(isUnsigned))) + (" mufactor = " + (mufactor == null ? "null" : String.valueOf(mufactor))) + (" unitResName = " + (unitResName == null ? "null" : unitResName)) + (" digits = " + (digits == null ? "null" : String.valueOf(digits))));
    }

    /**
     * Reached both when addrlen, isunsigned or mufactor is missing and when TimedRecordBlock
     * construction fails. Neither call passes the exception.
     */
    private static void logPowerCurveParamError(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname, Integer addrlen, Boolean isUnsigned, Double mufactor) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse powercurve param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)) + (" addrlen = " + (addrlen == null ? "null" : String.valueOf(addrlen))) + (" isUnsigned = " + (isUnsigned == null ? "null" : String.valueOf(isUnsigned))) + (" mufactor = " + (mufactor == null ? "null" : String.valueOf(mufactor))));
    }

    /**
     * The raw mask strings are logged, rather than parsed arrays, because a failed parse leaves no
     * array to show.
     */
    private static void logRunStatusParamError(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname, Integer addrlen, String onMaskStr, String warnMaskStr, String faultMaskStr, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse runstatus param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)) + (" addrlen = " + (addrlen == null ? "null" : String.valueOf(addrlen))) + (" onMaskStr = " + (onMaskStr == null ? "null" : onMaskStr)) + (" warnMaskStr = " + (warnMaskStr == null ? "null" : warnMaskStr)) + (" faultMaskStr = " + (faultMaskStr == null ? "null" : faultMaskStr)), throwable);
    }

    /**
     * Logs the value as parsed, before it is narrowed to short.
     */
    private static void logConstParamError(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname, Integer constParamValue, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse const param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)) + (" constParamValue = " + (constParamValue == null ? "null" : String.valueOf(constParamValue))), throwable);
    }

    /**
     * Reports a missing map, start bit index or bit length, or an exception from option parsing or
     * BitFieldParam.
     */
    private static void logBitmapParamError(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname, String map, Integer startBitIndex, Integer bitLen, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse bitmap param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)) + (" bitmapMapOptionMap = " + (map == null ? "null" : map)) + (" startBitIndex = " + (startBitIndex == null ? "null" : String.valueOf(startBitIndex))) + (" bitLen = " + (bitLen == null ? "null" : String.valueOf(bitLen))), throwable);
    }

    /**
     * Only digits is required for float params. unitResName is logged for context.
     */
    private static void logFloatParamError(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname, String unitResName, Integer digits, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse float param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)) + (" unitResName = " + (unitResName == null ? "null" : unitResName)) + (" digits = " + (digits == null ? "null" : String.valueOf(digits))), throwable);
    }

    /**
     * The target id is required because linkConfig uses it to relate functions to the block of the
     * target param.
     */
    private static void logCorrectionParamError(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname, String targetParamId, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse correction param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)) + (" targetParamId = " + (targetParamId == null ? "null" : targetParamId)), throwable);
    }

    /**
     * Reports a failed PackedDateParam construction for type "worddate".
     */
    private static void logWordDateParamError(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse worddate param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)), throwable);
    }

    /**
     * Shared by every function-creation failure, including exceptions from registerFunction.
     */
    private static void logFunctionError(String functionId, String functionType, String functionNameResName, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse function error:" + (" functionId = " + (functionId == null ? "null" : functionId)) + (" functionType = " + (functionType == null ? "null" : functionType)) + (" functionNameResName = " + (functionNameResName == null ? "null" : functionNameResName)), throwable);
    }

    /**
     * Writes the static ModbusFrame.deviceAddress, so the last config element parsed wins for
     * every user of that field. The value is narrowed to short: "0x1F" gives 31, and 70000 wraps
     * to 4464.
     */
    private static void parseModbusId(XmlPullParser parser) {
        //读取ModbusId
        Integer modbusId = parseIntValue(parser.getAttributeValue(null, "modbusid"));
        if (modbusId != null) {
            ModbusFrame.deviceAddress = (short) modbusId.intValue();
        } else {
            logModbusIdNull(modbusId);
        }
    }

    /**
     * parseParam passes null for param, so a constructor failure returns null and the param is
     * dropped at its end tag.
     */
    private static DataBlock createWordDateParam(DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        try {
            param = new PackedDateParam(paramId, paramStartAddr, paramNameResname, paramDescriptionResname);
        } catch (Throwable throwable) {
            logWordDateParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, throwable);
        }
        return param;
    }

    /**
     * Requires id, type and startaddr, with startaddr also accepting "0x" hex. It then dispatches
     * on the type, matched ignoring case. The result is null whenever a required attribute is
     * missing, the type is unknown or the specific builder fails. Most builders catch their own
     * exceptions and return null. createTimeBcdParam, createDateBcdParam, createShortBcdParam and
     * createSecondBcdParam construct without a catch, so an exception from them propagates to
     * parse and makes the whole load return null.
     */
    private static DataBlock parseParam(XmlPullParser parser) {
        //读取param
        String paramId = parser.getAttributeValue(null, "id");
        String paramType = parser.getAttributeValue(null, "type");
        String paramNameResname = parser.getAttributeValue(null, "nameresname");
        Integer paramStartAddr = parseIntValue(parser.getAttributeValue(null, "startaddr"));
        String paramDescriptionResname = parser.getAttributeValue(null, "descriptionresname");

        DataBlock result = null;
        // An empty id or type counts as missing, but a missing startaddr is caught only through
        // parseIntValue returning null.
        if (paramId == null || paramId.isEmpty() || paramType == null || paramType.isEmpty() || paramStartAddr == null) {
            logParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("hex".equalsIgnoreCase(paramType) || "versionhex".equalsIgnoreCase(paramType)) {
            result = createHexParam(null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("longhex".equalsIgnoreCase(paramType)) {
            result = createLongHexParam(null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("time".equalsIgnoreCase(paramType)) {
            result = createTimeParam(null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("date".equalsIgnoreCase(paramType)) {
            result = createDateParam(null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("datetime".equalsIgnoreCase(paramType)) {
            result = createDateTimeParam(null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("doubleworddatetime".equalsIgnoreCase(paramType)) {
            result = createDoubleWordDateTimeParam(null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("worddate".equalsIgnoreCase(paramType)) {
            result = createWordDateParam(null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("const".equalsIgnoreCase(paramType)) {
            // From here on, the builders also receive the parser because they read type-specific
            // attributes.
            result = createConstParam(parser, null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("correction".equalsIgnoreCase(paramType)) {
            result = createCorrectionParam(parser, null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("decimalmap".equalsIgnoreCase(paramType)) {
            result = createDecimalMapParam(parser, null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("bitmap".equalsIgnoreCase(paramType)) {
            result = createBitmapParam(parser, null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("float".equalsIgnoreCase(paramType)) {
            result = createFloatParam(parser, null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("decimalpercent".equalsIgnoreCase(paramType) ||
                "longdecimal".equalsIgnoreCase(paramType) ||
                "decimal".equalsIgnoreCase(paramType) ||
                "lhlongdecimal".equalsIgnoreCase(paramType)) {
            // The four decimal variants share one builder that reads isunsigned, mufactor,
            // unitresname and digits, then selects the class from the type.
            result = createDecimalParam(parser, null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("asciistring".equalsIgnoreCase(paramType) ||
                "unicodestring".equalsIgnoreCase(paramType)) {
            result = createStringParam(parser, null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("runstatus".equalsIgnoreCase(paramType)) {
            result = createRunStatusParam(parser, null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("record".equalsIgnoreCase(paramType)) {
            result = createRecordParam(parser, null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("powercurve".equalsIgnoreCase(paramType)) {
            result = createPowerCurveParam(parser, null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("bytedecimal".equalsIgnoreCase(paramType)) {
            result = createFormattedParam(parser, null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        }  else if ("timebcd".equalsIgnoreCase(paramType)) {
            result = createTimeBcdParam(parser, null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("datebcd".equalsIgnoreCase(paramType)) {
            result = createDateBcdParam(parser, null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("shortbcd".equalsIgnoreCase(paramType)) {
            result = createShortBcdParam(parser, null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else if ("secondbcd".equalsIgnoreCase(paramType)) {
            result = createSecondBcdParam(parser, null, paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        } else {
            logUnsupportedParam(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname);
        }
        return result;
    }

    /**
     * Reads no extra attributes and ignores param. Its constructor is not guarded, so an exception
     * reaches parse's outer catch.
     */
    private static DataBlock createTimeBcdParam(XmlPullParser parser, DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        return new TimeItem(paramId,paramStartAddr,paramNameResname,paramDescriptionResname);
    }

    /**
     * Without a format attribute, the incoming param (null from parseParam) is returned with no
     * log line. display equal to "BCD" in any case sets the BCD flag, and any other value or a
     * missing one clears it.
     */
    private static DataBlock createFormattedParam(XmlPullParser parser, DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        DataBlock result = param;
        String format = parser.getAttributeValue(null, "format");
        String displayFormat = parser.getAttributeValue(null, "display");
        if (format != null) {
            boolean isBCD = "BCD".equalsIgnoreCase(displayFormat);
            result = new FormattedParam(paramId, paramStartAddr, paramNameResname, paramDescriptionResname, format,isBCD);
        }
        return result;
    }

    // 解析形如 (value,nameresname),(value,nameresname) 的选项表
    private static LinkedHashMap<Integer, String> parseOptionMap(String mapStr) {
        int offset = 0;
        // Empty input throws instead of returning an empty map, and callers treat the exception as
        // a failed param.
        if (mapStr == null || mapStr.isEmpty()) {
            throw new IllegalArgumentException("mapStr is null or empty");
        }
        LinkedHashMap<Integer, String> result = new LinkedHashMap<>();
        while (true) {
            int openIndex = mapStr.indexOf('(', offset);
            int closeIndex = mapStr.indexOf(')', offset);
            // The first comma after the offset separates value from name, so a value can never
            // contain a comma.
            int centerIndex = mapStr.indexOf(',', offset);
            if (openIndex < 0 || closeIndex < 0 || centerIndex < 0) {
                break;
            }
            String value = mapStr.substring(openIndex + 1, centerIndex).trim();
            String name = mapStr.substring(centerIndex + 1, closeIndex).trim();
            Integer intValue = parseIntValue(value);
            String nameResName = name;
            // A bad number or an empty name aborts the whole map with an exception rather than
            // skipping that entry.
            if (intValue == null || nameResName == null || nameResName.isEmpty()) {
                throw new IllegalArgumentException("optionValue or optionNameResName is null or empty");
            }
            // A repeated value overwrites the earlier name while keeping its first position.
            result.put(intValue, nameResName);
            // The next entry must follow a comma after the closing parenthesis. Without one the
            // walk stops, and any text after the last ')' is ignored.
            offset = mapStr.indexOf(',', closeIndex + 1);
            if (offset < 0) {
                break;
            }
            offset++;
        }
        // Reached with an empty map when no complete "(x,y)" triple was found, for example
        // "0,off".
        if (result.size() < 1) {
            throw new IllegalArgumentException("option count less than 1");
        }
        return result;
    }

    /**
     * Appends without a duplicate check. It is called once per param end tag inside an rfunc "03"
     * section.
     */
    private void addHoldingParam(DataBlock param) {
        this.holdingParams.add(param);

    }

    /**
     * All four attributes are required. A missing or malformed one makes its unboxing throw, the
     * exception is logged, and the default limits stay in place.
     */
    private static void parseCommConfig(ConfigLoader mConfig, XmlPullParser parser) {
        //读取commconfig节点
        Integer maxOnceWriteAddrCount = parseIntValue(parser.getAttributeValue(null, "maxoncewriteaddrcount"));
        Integer passwordCheckAddr = parseIntValue(parser.getAttributeValue(null, "passwordcheckaddr"));
        Integer commonDataReadCmdAddr = parseIntValue(parser.getAttributeValue(null, "commondatareadcmdaddr"));
        Integer energyDataReadCmdAddr = parseIntValue(parser.getAttributeValue(null, "energydatareadcmdaddr"));
        try {
            mConfig.setCommConfig(new DeviceLimits(maxOnceWriteAddrCount.intValue(), passwordCheckAddr.intValue(), commonDataReadCmdAddr.intValue(), energyDataReadCmdAddr.intValue()));
        } catch (Throwable ex) {
            logCommConfigError(maxOnceWriteAddrCount, passwordCheckAddr, commonDataReadCmdAddr, energyDataReadCmdAddr, ex);
        }
    }

    /**
     * The RelatedBlock check stands apart from the category chain, so one function can be in
     * blockFunctions and in one category list. In the chain, the first matching type decides the
     * category. The "rsvd_" prefix is checked with case, and it keeps a function out of the
     * read-only and write-only lists only. Such a function is still reachable through getFunction.
     */
    private void registerFunction(ParamItem fun) {
        if (fun == null) {
            throw new IllegalArgumentException("fun is null");
        }

        this.functionsById.put(fun.getId(), fun);

        if (fun instanceof RelatedBlock) {
            this.blockFunctions.add(fun);
        }

        if (fun instanceof OptionRelatedBlock) {
            if (!fun.getId().startsWith("rsvd_")) {
                this.readOnlyFunctions.add(fun);
            }
        } else if (fun instanceof SimpleConfigItem) {
            if (!fun.getId().startsWith("rsvd_")) {
                this.writeOnlyFunctions.add(fun);
            }
        } else if (fun instanceof ValueRelatedBlock) {
            this.readWriteFunctions.add(fun);
        } else if (fun instanceof StructuredConfigGroup) {
            this.structedExportFunctions.add(fun);
        }
    }

    /**
     * Maps the type attribute, ignoring case, to a concrete class and registers the result. The id
     * and name attributes are passed through without a check.
     */
    private static ParamItem createFunction(ConfigLoader mConfig, XmlPullParser parser) {
        //读取function
        String functionId = parser.getAttributeValue(null, "id");
        String functionType = parser.getAttributeValue(null, "type");
        String functionNameResName = parser.getAttributeValue(null, "nameresname");
        ParamItem function = null;
        // A missing or unknown type returns null, so the refparam and structeddata children that
        // follow are logged and not attached.
        if (functionType == null || functionType.isEmpty()) {
            logUnknownParamType(functionId, functionType, functionNameResName);
        } else if ("readonly".equalsIgnoreCase(functionType)) {
            try {
                function = new OptionRelatedBlock(functionId, functionNameResName);
                mConfig.registerFunction(function);
            } catch (Throwable throwable) {
                logFunctionError(functionId, functionType, functionNameResName, throwable);
            }
        } else if ("writeonly".equalsIgnoreCase(functionType)) {
            try {
                function = new SimpleConfigItem(functionId, functionNameResName);
                mConfig.registerFunction(function);
            } catch (Throwable throwable) {
                logFunctionError(functionId, functionType, functionNameResName, throwable);
            }
        } else if ("readwrite".equalsIgnoreCase(functionType)) {
            try {
                function = new ValueRelatedBlock(functionId, functionNameResName);
                mConfig.registerFunction(function);
            } catch (Throwable throwable) {
                logFunctionError(functionId, functionType, functionNameResName, throwable);
            }
        } else if ("structeddataexport".equalsIgnoreCase(functionType)) {
            try {
                function = new StructuredConfigGroup(functionId, functionNameResName);
                mConfig.registerFunction(function);
            } catch (Throwable throwable) {
                logFunctionError(functionId, functionType, functionNameResName, throwable);
            }
        } else {
            logUnknownParamType(functionId, functionType, functionNameResName);
        }
        return function;
    }

    /**
     * Ids are appended without checking that a param of that id exists. linkConfig removes the
     * ones that never appear.
     */
    private static void parseRefParam(ParamItem function, XmlPullParser parser) {
        //读取refparam
        String refParamId = parser.getAttributeValue(null, "id");
        // An empty id is rejected here, before any function is involved.
        if (refParamId == null || refParamId.isEmpty()) {
            Log.e("com.sinengpower.android.powerinsight.config.Config", "parse refparam error:" + (" refParamId = " + (refParamId == null ? "null" : refParamId)) + describeFunction(function));
        } else {
            try {
                if (function != null) {
                    function.addRefParamId(refParamId);
                } else {
                    Log.e("com.sinengpower.android.powerinsight.config.Config", "parse refparam error:" + (" refParamId = " + (refParamId == null ? "null" : refParamId)) + describeFunction(function));
                }
            } catch (Throwable throwable) {
                Log.e("com.sinengpower.android.powerinsight.config.Config", "parse refparam error:" + (" refParamId = " + (refParamId == null ? "null" : refParamId)) + describeFunction(function), throwable);
            }
        }
    }

    /**
     * Used when id, type or startaddr is missing, before any type-specific work.
     */
    private static void logParamError(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)));
    }

    /**
     * Covers params of type "record", for a missing addrlen or a failed FaultRecordBlock
     * construction.
     */
    private static void logRecordParamError(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname, Integer addrlen, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse record param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)) + (" addrlen = " + (addrlen == null ? "null" : String.valueOf(addrlen))), throwable);
    }

    /**
     * Logs the raw map string, so the malformed option text can be read straight from the log.
     */
    private static void logDecimalMapParamError(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname, String map, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse decimalmap param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)) + (" decimalMapOptionMap = " + (map == null ? "null" : map)), throwable);
    }

    /**
     * Reports a failed DateTimeParam construction for type "datetime".
     */
    private static void logDatetimeParamError(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse datetime param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)), throwable);
    }

    /**
     * A failure leaves param at the null passed in, so the date param is dropped.
     */
    private static DataBlock createDateParam(DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        try {
            param = new DateParam(paramId, paramStartAddr, paramNameResname, paramDescriptionResname);
        } catch (Throwable throwable) {
            logDateParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, throwable);
        }
        return param;
    }	private static DataBlock createDateBcdParam(XmlPullParser parser, DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        // datebcd uses MonthDayParam. The construction is not wrapped, so an exception here aborts
        // the whole load through parse's outer catch.
        return new MonthDayParam(paramId,paramStartAddr,paramNameResname,paramDescriptionResname);
    }

    /**
     * Same pattern as the other fixed-layout date builders: construct or log, and return null on
     * failure.
     */
    private static DataBlock createDateTimeParam(DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        try {
            param = new DateTimeParam(paramId, paramStartAddr, paramNameResname, paramDescriptionResname);
        } catch (Throwable throwable) {
            logDatetimeParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, throwable);
        }
        return param;
    }

    /**
     * Filled for params inside an rfunc "04" section. linkConfig matches these only against blocks
     * with function code 4.
     */
    private void addInputParam(DataBlock param) {
        this.inputParams.add(param);
    }

    /**
     * Used by string params, and its message prefix is the raw type string.
     */
    private static void logParamErrorWithLength(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname, Integer addrlen, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse " + paramType + " param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)) + (" addrlen = " + (addrlen == null ? "null" : String.valueOf(addrlen))), throwable);
    }

    /**
     * Reports a failed DateParam construction for type "date".
     */
    private static void logDateParamError(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse date param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)), throwable);
    }

    /**
     * Parses a comma-separated list of integers, allowing "0x" hex per item, and narrows each to
     * short. Example: "0x8000,1" gives {-32768, 1}. One bad item makes the whole result null, and
     * so does a space after a comma: in "0x1, 0x2" the item " 0x2" fails both the prefix check and
     * Integer.parseInt.
     */
    private static short[] parseShortArray(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            String[] values = s.split(",");
            short[] result = new short[values.length];
            for (int index = 0; index < values.length; index++) {
                Integer offset = parseIntValue(values[index]);
                if (offset == null) {
                    return null;
                }
                result[index] = offset.shortValue();
            }
            return result;
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * Type "doubleworddatetime". Like the other date builders, it returns null on failure.
     */
    private static DataBlock createDoubleWordDateTimeParam(DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        try {
            param = new DoubleWordDateTimeParam(paramId, paramStartAddr, paramNameResname, paramDescriptionResname);
        } catch (Throwable throwable) {
            logDoubleWordDateTimeError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, throwable);
        }
        return param;
    }

    /**
     * Only mufactor is required. isunsigned and unitresname are passed through as read, possibly
     * null. The ScaledBcdParam construction is not guarded, so an exception from it aborts the
     * whole load.
     */
    private static DataBlock createShortBcdParam(XmlPullParser parser, DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        DataBlock result;
        Boolean isUnsigned = parseBooleanAttr(parser.getAttributeValue(null, "isunsigned"));
        Double mufactor = parseDoubleValue(parser.getAttributeValue(null, "mufactor"));
        String unitResName = parser.getAttributeValue(null, "unitresname");
        if (mufactor == null) {
            logTypedParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, isUnsigned, mufactor, unitResName, null);
            result = param;
        } else {
            result = new com.calmeto.powerstorage.config.ScaledBcdParam(paramId, paramStartAddr, paramNameResname, isUnsigned, unitResName, mufactor, paramDescriptionResname);
        }
        return result;
    }

    /**
     * Boolean.parseBoolean does not throw: it returns true only for "true" ignoring case. So "yes"
     * or "1" give false, and only a missing or empty value gives null.
     */
    private static Boolean parseBooleanAttr(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            return Boolean.parseBoolean(s);
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * id, startaddr and endaddr are checked up front. A missing readperiodseconds becomes -1.
     * rfunc, wfunc and oncereadmaxaddrcount are unboxed inside the try, so if any is missing the
     * block is dropped with a logged NullPointerException.
     */
    private static void parseModbusBlock(ConfigLoader mConfig, XmlPullParser parser) {
        String modbusblockId = parser.getAttributeValue(null, "id");
        Integer startAddress = parseIntValue(parser.getAttributeValue(null, "startaddr"));
        Integer endAddress = parseIntValue(parser.getAttributeValue(null, "endaddr"));
        Integer readPeriodSeconds = parseIntValue(parser.getAttributeValue(null, "readperiodseconds"));
        Integer readFuncCode = parseIntValue(parser.getAttributeValue(null, "rfunc"));
        Integer writeFuncCode = parseIntValue(parser.getAttributeValue(null, "wfunc"));
        Integer maxAddrCountOnceRead = parseIntValue(parser.getAttributeValue(null, "oncereadmaxaddrcount"));
        ModbusBlock modbusBlock;
        if (startAddress == null || endAddress == null || modbusblockId == null || modbusblockId.isEmpty()) {
            logModbusBlockWarning(modbusblockId, startAddress, endAddress, readPeriodSeconds);
        } else {
            try {
                modbusBlock = new ModbusBlock(modbusblockId, startAddress.intValue(), endAddress.intValue(), readPeriodSeconds == null ? -1 : readPeriodSeconds.intValue(), readFuncCode.intValue(), writeFuncCode.intValue(), maxAddrCountOnceRead.intValue());
                mConfig.addModbusBlock(modbusBlock);
            } catch (Throwable throwable) {
                logModbusBlockError(modbusblockId, startAddress, endAddress, readPeriodSeconds, throwable);
            }
        }
    }

    private static void logDoubleWordDateTimeError(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse doubleworddatetime param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)), throwable);
    }

    /**
     * Type "time" uses TimeOfDayBlock, and the helper returns null if construction throws.
     */
    private static DataBlock createTimeParam(DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        try {
            param = new TimeOfDayBlock(paramId, paramStartAddr, paramNameResname, paramDescriptionResname);
        } catch (Throwable throwable) {
            logTimeParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, throwable);
        }
        return param;
    }
	/**
	 * Same rules as createShortBcdParam: only mufactor is required, and the BcdMinuteItem
	 * construction is not guarded.
	 */
	private static DataBlock createSecondBcdParam(XmlPullParser parser, DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        DataBlock result;
		Boolean isUnsigned = parseBooleanAttr(parser.getAttributeValue(null, "isunsigned"));
		Double mufactor = parseDoubleValue(parser.getAttributeValue(null, "mufactor"));
		String unitResName = parser.getAttributeValue(null, "unitresname");
		if (mufactor == null) {
			logTypedParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, isUnsigned, mufactor, unitResName, null);
			result = param;
		} else {
			result = new BcdMinuteItem(paramId, paramStartAddr, paramNameResname, isUnsigned, unitResName, mufactor, paramDescriptionResname);
		}
		return result;
	}

    /**
     * A "0x" or "0X" prefix is read as a hexadecimal long and widened, so "0x1F" gives 31.0.
     * Anything else goes to Double.parseDouble, so "1.5e2" gives 150.0. A negative hex literal
     * such as "-0x1F" has no leading prefix, fails the decimal parse and yields null.
     */
    private static Double parseDoubleValue(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            if (s.startsWith("0x") || s.startsWith("0X")) {
                return Double.valueOf(Long.parseLong(s.substring(2), 16));
            }
            return Double.parseDouble(s);
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * Id, non-empty name and level are all required. The record is stored under the id its own
     * getter reports, so the key follows whatever RecommendationEntry returns.
     */
    private static void parseRecord(ConfigLoader mConfig, XmlPullParser parser) {
        //读取record节点
        Integer recodeId = parseIntValue(parser.getAttributeValue(null, "id"));
        String recordNameResName = parser.getAttributeValue(null, "nameresname");
        Integer recordLevel = parseIntValue(parser.getAttributeValue(null, "level"));
        if (recodeId == null || recordNameResName == null || recordNameResName.isEmpty() || recordLevel == null) {
            logRecordWarning(recodeId, recordNameResName, recordLevel);
        } else {
            try {
                RecommendationEntry record = new RecommendationEntry(recodeId, recordNameResName, recordLevel);
                mConfig.putRecord(record.getId(), record);
            } catch (Throwable throwable) {
                logRecordError(recodeId, recordNameResName, recordLevel, throwable);
            }
        }
    }

    private static void logTimeParamError(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse time param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)), throwable);
    }

    /**
     * Type "longhex" uses HexWordItem, and the helper returns null if construction throws.
     */
    private static DataBlock createLongHexParam(DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        try {
            param = new HexWordItem(paramId, paramStartAddr, paramNameResname, paramDescriptionResname);
        } catch (Throwable throwable) {
            logLongHexParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, throwable);
        }
        return param;
    }

    /**
     * Needs map, startbitindex and bitlen. The options are parsed before the BitFieldParam is
     * built, so a malformed map returns the incoming null param. An exception while adding entries
     * returns the partly filled BitFieldParam, and the error is still logged.
     */
    private static DataBlock createBitmapParam(XmlPullParser parser, DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        DataBlock iparam;
        Map<Integer, String> decimalMap = null;
        BitFieldParam bitmapParam = null;
        Throwable throwable = null;
        //读取map 作为参数加入到param
        String map = parser.getAttributeValue(null, "map");
        Integer startBitIndex = parseIntValue(parser.getAttributeValue(null, "startbitindex"));
        Integer bitLen = parseIntValue(parser.getAttributeValue(null, "bitlen"));
        if (map == null || map.isEmpty() || startBitIndex == null || bitLen == null) {
            logBitmapParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, map, startBitIndex, bitLen, null);
            iparam = param;
        } else {
            try {
                decimalMap = parseOptionMap(map);
                bitmapParam = new BitFieldParam(paramId, paramStartAddr, paramNameResname, startBitIndex, bitLen, paramDescriptionResname);
                // Iterating the LinkedHashMap keys adds entries in the order they appear in the
                // map text.
                for (int key : decimalMap.keySet()) {
                    bitmapParam.addEntry(key, decimalMap.get(Integer.valueOf(key)));
                }
                iparam = bitmapParam;
            } catch (Throwable th) {
                throwable = th;
                iparam = bitmapParam == null ? param : bitmapParam;
            }
            if (throwable != null) {
                logBitmapParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, map, startBitIndex, bitLen, throwable);
            }
        }
        return iparam;
    }

    /**
     * Hex requires the prefix at the very start and must fit a signed int. "0xFFFFFFFF" overflows
     * Integer.parseInt, so the result is null. Decimal input may carry a sign, but surrounding
     * spaces make it fail.
     */
    private static Integer parseIntValue(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            if (s.startsWith("0x") || s.startsWith("0X")) {
                return Integer.parseInt(s.substring(2), 16);
            }
            return Integer.parseInt(s);
        } catch (Throwable throwable) {
            return null;
        }
    }

    private static void logLongHexParamError(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse longhex param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)), throwable);
    }

    /**
     * "versionhex" selects FixedPointParam and plain "hex" selects HexRegisterParam. Both take
     * only the common attributes.
     */
    private static DataBlock createHexParam(DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        try {
            if ("versionhex".equalsIgnoreCase(paramType)) {
                param = new FixedPointParam(paramId, paramStartAddr, paramNameResname, paramDescriptionResname);
            } else {
                param = new HexRegisterParam(paramId, paramStartAddr, paramNameResname, paramDescriptionResname);

            }
        } catch (Throwable throwable) {
            logHexParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, throwable);
        }
        return param;
    }

    /**
     * Same flow as createBitmapParam without the bit fields. A bad or empty map gives null, and a
     * failure while adding values returns the partly filled EnumParam.
     */
    private static DataBlock createDecimalMapParam(XmlPullParser parser, DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        DataBlock iparam;
        Map<Integer, String> decimalMap = null;
        EnumParam decimalMapParam = null;
        Throwable throwable = null;
        //读取map 作为参数加入到param
        String map = parser.getAttributeValue(null, "map");
        if (map == null || map.isEmpty()) {
            logDecimalMapParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, map, null);
            iparam = param;
        } else {
            try {
                decimalMap = parseOptionMap(map);
                decimalMapParam = new EnumParam(paramId, paramStartAddr, paramNameResname, paramDescriptionResname);
                for (int key : decimalMap.keySet()) {
                    decimalMapParam.addValue(key, decimalMap.get(Integer.valueOf(key)));
                }
                iparam = decimalMapParam;
            } catch (Throwable th) {
                throwable = th;
                iparam = decimalMapParam == null ? param : decimalMapParam;
            }
            if (throwable != null) {
                logDecimalMapParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, map, throwable);
            }
        }
        return iparam;
    }

    /**
     * Covers both "hex" and "versionhex". The type field in the message tells them apart.
     */
    private static void logHexParamError(String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname, Throwable throwable) {
        Log.e("com.sinengpower.android.powerinsight.config.Config", "parse hex param error:" + (" paramId = " + (paramId == null ? "null" : paramId)) + (" paramType = " + (paramType == null ? "null" : paramType)) + (" paramNameResname = " + (paramNameResname == null ? "null" : paramNameResname)) + (" paramStartAddr = " + (paramStartAddr == null ? "null" : String.valueOf(paramStartAddr))) + (" paramDescriptionResname = " + (paramDescriptionResname == null ? "null" : paramDescriptionResname)), throwable);
    }

    /**
     * The target param id is required and stored in the DerivedParam. linkConfig relates functions
     * to whichever block holds that target.
     */
    private static DataBlock createCorrectionParam(XmlPullParser parser, DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        DataBlock result;
        String targetParamId = parser.getAttributeValue(null, "targetparamid");
        if (targetParamId == null || targetParamId.isEmpty()) {
            logCorrectionParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, targetParamId, null);
            result = param;
        } else {
            try {
                result = new DerivedParam(paramId, paramStartAddr, paramNameResname, targetParamId, paramDescriptionResname);
            } catch (Throwable th) {
                logCorrectionParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, targetParamId, th);
                result = param;
            }
        }
        return result;
    }


    /**
     * Private: outside the loader, params are reached through getParams, which does not say which
     * list a param belongs to.
     */
    private List<DataBlock> getHoldingParams() {
        return this.holdingParams;
    }
    /**
     * isunsigned, mufactor and digits are required, while unitresname may be absent.
     * "longdecimal", "lhlongdecimal" and "decimalpercent" select their own classes. "decimal"
     * takes the final branch, ScaledParam.
     */
    private static DataBlock createDecimalParam(XmlPullParser parser, DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        DataBlock result = param;
        DataBlock similarParam = null;
        //读取isunsigned
        Boolean isUnsigned = parseBooleanAttr(parser.getAttributeValue(null, "isunsigned"));
        Double mufactor = parseDoubleValue(parser.getAttributeValue(null, "mufactor"));
        String unitResName = parser.getAttributeValue(null, "unitresname");
        Integer digits = parseIntValue(parser.getAttributeValue(null, "digits"));
        if (isUnsigned == null || mufactor == null || digits == null) {
            logTypedParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, isUnsigned, mufactor, unitResName, digits);
        } else {
            try {
                if ("longdecimal".equalsIgnoreCase(paramType)) {
                    similarParam = new ScaledItem(paramId, paramStartAddr.intValue(), paramNameResname, isUnsigned.booleanValue(), unitResName, mufactor.doubleValue(), digits.intValue(), paramDescriptionResname);
                } else if ("lhlongdecimal".equalsIgnoreCase(paramType)) {
                    similarParam = new WordSwappedSignedScaledItem(paramId, paramStartAddr.intValue(), paramNameResname, isUnsigned.booleanValue(), unitResName, mufactor.doubleValue(), digits.intValue(), paramDescriptionResname);
                } else if ("decimalpercent".equalsIgnoreCase(paramType)) {
                    similarParam = new PercentParam(paramId, paramStartAddr.intValue(), paramNameResname, isUnsigned.booleanValue(), unitResName, mufactor.doubleValue(), digits.intValue(), paramDescriptionResname);
                } else {
                    similarParam = new ScaledParam(paramId, paramStartAddr.intValue(), paramNameResname, isUnsigned.booleanValue(), unitResName, mufactor.doubleValue(), digits.intValue(), paramDescriptionResname);
                }
                result = similarParam;
            } catch (Throwable throwable) {
                // The exception itself is not passed to the logger. Only the attribute values that
                // were read are recorded.
                logTypedParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, isUnsigned, mufactor, unitResName, digits);
                result = param;
                return result;
            }
        }
        return result;
    }


    /**
     * Used only by linkConfig to test which block function code a param should be matched against.
     */
    private List<DataBlock> getInputParams() {
        return this.inputParams;
    }

    /**
     * addrlen is required. "asciistring" uses ByteStringParam. Every other type routed here, which
     * is only "unicodestring", uses CodePointStringParam.
     */
    private static DataBlock createStringParam(XmlPullParser parser, DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        //读取addrlen
        Integer addrlen = parseIntValue(parser.getAttributeValue(null, "addrlen"));
        if (addrlen == null) {
            logParamErrorWithLength(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, addrlen, null);
        } else {
            try {
                if ("asciistring".equalsIgnoreCase(paramType)) {
                    param = new ByteStringParam(paramId, paramStartAddr, paramNameResname, addrlen, paramDescriptionResname);
                } else {
                    param = new CodePointStringParam(paramId, paramStartAddr, paramNameResname, addrlen, paramDescriptionResname);
                }
            } catch (Throwable throwable) {
                logParamErrorWithLength(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, addrlen, throwable);
            }
        }
        return param;

    }

    /**
     * addrlen and all three masks are required. Each mask must parse fully through
     * parseShortArray, or the param is dropped and the raw strings are logged.
     */
    private static DataBlock createRunStatusParam(XmlPullParser parser, DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        //读取addrlen
        Integer addrlen = parseIntValue(parser.getAttributeValue(null, "addrlen"));
        String onMaskStr = parser.getAttributeValue(null, "onmask");
        String warnMaskStr = parser.getAttributeValue(null, "warnmask");
        String faultMaskStr = parser.getAttributeValue(null, "faultmask");
        short[] onMask = parseShortArray(onMaskStr);
        short[] warnMask = parseShortArray(warnMaskStr);
        short[] faultMask = parseShortArray(faultMaskStr);
        if (addrlen == null || onMask == null || warnMask == null || faultMask == null) {
            logRunStatusParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, addrlen, onMaskStr, warnMaskStr, faultMaskStr, null);
        } else {
            try {
                param = new BitFlagBlock(paramId, paramStartAddr, paramNameResname, addrlen, paramDescriptionResname, onMask, warnMask, faultMask);
            } catch (Throwable throwable) {
                logRunStatusParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, addrlen, onMaskStr, warnMaskStr, faultMaskStr, throwable);
            }
        }
        return param;
    }

    /**
     * Param type "record" builds a FaultRecordBlock. This is separate from the top-level record
     * elements that fill the records array.
     */
    private static DataBlock createRecordParam(XmlPullParser parser, DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        //读取addrlen
        Integer addrlen = parseIntValue(parser.getAttributeValue(null, "addrlen"));
        if (addrlen == null) {
            logRecordParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, addrlen, null);
        } else {
            try {
                param = new FaultRecordBlock(paramId, paramStartAddr, paramNameResname, addrlen, paramDescriptionResname);
            } catch (Throwable throwable) {
                logRecordParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, addrlen, throwable);
            }
        }
        return param;
    }

    /**
     * addrlen, isunsigned and mufactor are required. mufactor is narrowed to float for
     * TimedRecordBlock, so very precise factors lose digits.
     */
    private static DataBlock createPowerCurveParam(XmlPullParser parser, DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        //读取addrlen isunsigned mufactor
        Integer addrlen = parseIntValue(parser.getAttributeValue(null, "addrlen"));
        Boolean isUnsigned = parseBooleanAttr(parser.getAttributeValue(null, "isunsigned"));
        Double mufactor = parseDoubleValue(parser.getAttributeValue(null, "mufactor"));
        if (addrlen == null || isUnsigned == null || mufactor == null) {
            logPowerCurveParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, addrlen, isUnsigned, mufactor);
        } else {
            try {
                param = new TimedRecordBlock(paramId, paramStartAddr, paramNameResname, paramDescriptionResname, addrlen, isUnsigned, mufactor.floatValue());
            } catch (Throwable throwable) {
                logPowerCurveParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, addrlen, isUnsigned, mufactor);
            }
        }
        return param;

    }

    /**
     * The value is narrowed to short: 0xFFFF becomes -1 and 0x10000 becomes 0.
     */
    private static DataBlock createConstParam(XmlPullParser parser, DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        Integer constParamValue = parseIntValue(parser.getAttributeValue(null, "value"));
        if (constParamValue == null) {
            logConstParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, constParamValue, null);
        } else {
            try {
                param = new HexParam(paramId, paramStartAddr, paramNameResname, constParamValue.shortValue(), paramDescriptionResname);
            } catch (Throwable throwable) {
                logConstParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, constParamValue, throwable);
            }
        }
        return param;
    }

    /**
     * digits is required, while unitresname may be null and is passed through.
     */
    private static DataBlock createFloatParam(XmlPullParser parser, DataBlock param, String paramId, String paramType, String paramNameResname, Integer paramStartAddr, String paramDescriptionResname) {
        //读取digits unitResName
        String unitResName = parser.getAttributeValue(null, "unitresname");
        Integer digits = parseIntValue(parser.getAttributeValue(null, "digits"));
        if (digits == null) {
            logFloatParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, unitResName, digits, null);
        } else {
            try {
                param = new FloatParam(paramId, paramStartAddr, paramNameResname, unitResName, digits, paramDescriptionResname);
            } catch (Throwable throwable) {
                logFloatParamError(paramId, paramType, paramNameResname, paramStartAddr, paramDescriptionResname, unitResName, digits, throwable);
            }
        }
        return param;
    }

    /**
     * Returns null for an unknown id. Ids starting with "rsvd_" are still found here even though
     * they are left out of the read-only and write-only lists.
     */
    public ParamItem getFunction(String id) {
        return this.functionsById.get(id);
    }

    /**
     * Returns the live map in insertion order. Entries removed by a caller are gone from the
     * loader too.
     */
    public Map<String, DataBlock> getParams() {
        return this.params;
    }

    /**
     * Returns the live block list, after linkConfig has added param ids to each block.
     */
    public List<ModbusBlock> getBlocks() {
        return this.modbusBlocks;
    }

    /**
     * Like the other category getters, returns the live list, after linkConfig has pruned unknown
     * param references.
     */
    public List<ParamItem> getReadOnlyFunctions() {
        return this.readOnlyFunctions;
    }

    public List<ParamItem> getWriteOnlyFunctions() {
        return this.writeOnlyFunctions;
    }

    /**
     * Every entry is a RelatedBlock, and its related block ids were filled by linkConfig.
     */
    public List<ParamItem> getBlockFunctions() {
        return this.blockFunctions;
    }

    public List<ParamItem> getReadWriteFunctions() {
        return this.readWriteFunctions;
    }

    /**
     * Entries are StructuredConfigGroup functions, the only ones that accept structeddata
     * elements.
     */
    public List<ParamItem> getStructedExportFunctions() {
        return this.structedExportFunctions;
    }
}
