/*
 * Exposes terminal message specs over HTTP: every handler under /dmp/terminalMessageSpec accepts a
 * POST, passes the JSON body (bound to a TerminalMessageSpec) or nothing to
 * TerminalMessageSpecService, and wraps the result, or nothing for writes, in
 * ResponseResult.sucess. The controller holds no state and adds only null checks on optional
 * bodies. Validation, caching and cache eviction all happen in the service. Exceptions the service
 * raises, such as the BaseException for a missing topic or resourceSpecId, are not caught here and
 * propagate out of the handler.
 */
package com.ai.bss.terminal.message.controller;

import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/dmp/terminalMessageSpec")
public class TerminalMessageSpecController {

    @Autowired
    TerminalMessageSpecService terminalMessageSpecService;

    @ResponseBody
    @RequestMapping(value = "/findTerminalMessageSpec",method = RequestMethod.POST)
    public ResponseResult findTerminalMessageSpec(@RequestBody TerminalMessageSpec terminalMessageSpec){
        // Filters only on upSpecId and resourceSpecId; a body is required, and an empty JSON
        // object returns every spec because the service then adds no predicate.
        return ResponseResult.sucess(terminalMessageSpecService.findTerminalMessageSpec(terminalMessageSpec));
    }

    /**
     * 查询所有的自定义事件
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalMessageSpecType",method = RequestMethod.POST)
    public ResponseResult findTerminalMessageSpecType(){
        // Passing null makes the service fall back to the specCode prefix MESSAGE_TYPE_UP, so this
        // returns every spec whose specCode starts with it.
        return ResponseResult.sucess(terminalMessageSpecService.findTerminalMessageSpecBySpecCode(null));
    }

    /**
     * 查询某个上行消息的配置信息
     * map返回
     * @param terminalMessageSpec
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalMessageSpecParamsJsonById",method = RequestMethod.POST)
    public ResponseResult findTerminalMessageSpecParamsJsonById(@RequestBody TerminalMessageSpec terminalMessageSpec){
        // Only specId is read from the body; the reply is a map from characteristic code to empty
        // string, or null data when specId is missing.
        return ResponseResult.sucess(terminalMessageSpecService.findTerminalMessageSpecParamsJsonById(terminalMessageSpec));
    }

    /***
     * 查询终端上行事件类型
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalMessageEventType",method = RequestMethod.POST)
    public ResponseResult findTerminalMessageEventType(@RequestBody TerminalMessageSpec terminalMessageSpec){
        // Same service call as findTerminalMessageSpec, so results are filtered by upSpecId and
        // resourceSpecId, not by any event type field.
        return ResponseResult.sucess(terminalMessageSpecService.findTerminalMessageSpec(terminalMessageSpec));
    }

    /***
     * 查询终端上行事件类型
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalUpEventType",method = RequestMethod.POST)
    public ResponseResult findTerminalUpEventType(@RequestBody(required = false) TerminalMessageSpec terminalMessageSpec){
        // The body may be absent because the service accepts null and then filters only by the
        // MESSAGE_TYPE_UP specCode prefix.
        return ResponseResult.sucess(terminalMessageSpecService.findTerminalUpEventType(terminalMessageSpec));
    }

    /***
     * 查询topic是否存在
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findByMessageTopicAndResoureSpecId",method = RequestMethod.POST)
    public ResponseResult findByMessageTopicAndResoureSpecId(@RequestBody(required = false) TerminalMessageSpec terminalMessageSpec){
        // A missing body returns success with null data without calling the service; otherwise one
        // cached match or null comes back, and criteria matching several rows make the lookup
        // throw.
        return ResponseResult.sucess(terminalMessageSpec == null ? null : terminalMessageSpecService.findByMessageTopicAndResoureSpecId(terminalMessageSpec.getMessageTopic(),terminalMessageSpec.getResourceSpecId()));
    }

    /***
     * 判断topic是否重复
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findByMessageTopicOrResoureSpecId",method = RequestMethod.POST)
    public ResponseResult findByMessageTopicOrResoureSpecId(@RequestBody(required = false) TerminalMessageSpec terminalMessageSpec){
        // Same null-body rule as above, but every match comes back as a list; the two criteria are
        // ANDed, not ORed.
        return ResponseResult.sucess(terminalMessageSpec == null ? null : terminalMessageSpecService.findByMessageTopicOrResoureSpecId(terminalMessageSpec.getMessageTopic(),terminalMessageSpec.getResourceSpecId()));
    }

    /***
     * 保存自定义消息
     *
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/saveTerminalMessageSpec",method = RequestMethod.POST)
    public ResponseResult saveTerminalMessageSpec(@RequestBody TerminalMessageSpec terminalMessageSpec){
        // The service throws BaseException when messageTopic or resourceSpecId is absent; the
        // saved entity it returns is dropped, so the reply carries no data.
        terminalMessageSpecService.saveTerminalMessageSpec(terminalMessageSpec);
        return ResponseResult.sucess();
    }
    /***
     * 删除自定义消息
     *
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/deleteTerminalMessageSpec",method = RequestMethod.POST)
    public ResponseResult deleteTerminalMessageSpec(@RequestBody TerminalMessageSpec terminalMessageSpec){
        // Deletion is keyed by messageTopic plus resourceSpecId from the body, not by specId; a
        // pair with no stored spec raises BaseException.
        terminalMessageSpecService.deleteTerminalMessageSpec(terminalMessageSpec);
        return ResponseResult.sucess();
    }

    /**
     * 根据id查询消息体配置
     * @param terminalMessageSpec
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findTerminalMessageSpecByMessageSpecIdsOrTopics",method = RequestMethod.POST)
    public ResponseResult findTerminalMessageSpecByMessageSpecIdsOrTopics(@RequestBody(required = false)TerminalMessageSpec terminalMessageSpec){
        // messageSpecIds in the body is a comma-separated id list such as "3, 7"; no usable ids,
        // or no matching rows, give null data rather than an empty list.
        return ResponseResult.sucess(terminalMessageSpecService.findTerminalMessageSpecByMessageSpecIdsOrTopics(terminalMessageSpec));
    }
}
