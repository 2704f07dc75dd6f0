/*
 * Reports whether an object passes at least one rule in the group's validator list, stopping at
 * the first match. A null object, a null list and an empty list all count as passing.
 */
package com.calmeto.powerstorage.config;

import java.util.List;

// 自定义校验规则集合: 待校验数据符合规则集合中的任何一个规则
public class AnyValidator extends ValidatorGroup
{
    @Override
    public boolean isValid(Object object)
    {
        List<Validator> ruleList;

        ruleList = getValidators();
        if (ruleList == null || object == null)
        {
            return true;
        }
        if (ruleList.size() > 0)
        {
            for (Validator rule : ruleList)
            {
                if (rule.isValid(object))
                {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
