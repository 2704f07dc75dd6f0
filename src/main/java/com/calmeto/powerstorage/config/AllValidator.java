/*
 * Reports whether an object passes every rule in the group's validator list, stopping at the first
 * rule that fails. A null object or a null list fails, and an empty list passes.
 */
package com.calmeto.powerstorage.config;

import java.util.List;

// 自定义校验规则集合: 待校验数据符合规则集合中的所有规则
public class AllValidator extends ValidatorGroup
{
    @Override
    public boolean isValid(Object object)
    {
        List<Validator> ruleList;

        ruleList = getValidators();
        if (ruleList == null || object == null)
        {
            return false;
        }
        if (ruleList.size() > 0)
        {
            for (Validator rule : ruleList)
            {
                if (!rule.isValid(object))
                {
                    return false;
                }
            }
        }
        return true;
    }
}
