package com.welvetec.qdaccess;

/**
 * description: 门禁通行记录（一条记录；此处只作类型使用）
 */
public class QDPassRecordEntity {
}
