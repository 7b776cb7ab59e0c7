-- Tables of the platform, applied at every start.

CREATE TABLE IF NOT EXISTS t_expenserecord_h (
    UID_ BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    corp_no_ VARCHAR(10) NOT NULL DEFAULT '',
    tb_no_ VARCHAR(20) NOT NULL DEFAULT '',
    tb_ VARCHAR(2) NOT NULL DEFAULT '',
    tb_date_ DATETIME NULL,
    cus_code_ VARCHAR(20) NOT NULL DEFAULT '',
    cus_corp_no_ VARCHAR(10) NOT NULL DEFAULT '',
    subject_ VARCHAR(100) NOT NULL DEFAULT '',
    expense_project_ INT NOT NULL DEFAULT 0,
    expense_standard_ym_ VARCHAR(6) NULL,
    amount_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    integral_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    record_type_ INT NOT NULL DEFAULT 0,
    bill_no_ VARCHAR(20) NOT NULL DEFAULT '',
    to_bill_ INT NOT NULL DEFAULT 0,
    to_acc_ INT NOT NULL DEFAULT 0,
    to_acc_no_ VARCHAR(20) NOT NULL DEFAULT '',
    status_ INT NOT NULL DEFAULT 0,
    final_ BIT(1) NOT NULL DEFAULT 0,
    remark_ VARCHAR(255) NOT NULL DEFAULT '',
    create_user_ VARCHAR(20) NOT NULL DEFAULT '',
    create_time_ DATETIME NULL,
    update_user_ VARCHAR(20) NOT NULL DEFAULT '',
    update_time_ DATETIME NULL,
    UNIQUE KEY uk_expenserecord_h (corp_no_, tb_no_)
);

CREATE TABLE IF NOT EXISTS t_expenserecord_b (
    UID_ BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    corp_no_ VARCHAR(10) NOT NULL DEFAULT '',
    tb_no_ VARCHAR(20) NOT NULL DEFAULT '',
    it_ INT NOT NULL DEFAULT 0,
    bill_date_ DATETIME NULL,
    subject_ VARCHAR(100) NOT NULL DEFAULT '',
    amount_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    integral_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    already_amount_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    already_integral_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    stay_amount_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    stay_integral_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    finish_ BIT(1) NOT NULL DEFAULT 0,
    remark_ VARCHAR(255) NOT NULL DEFAULT '',
    UNIQUE KEY uk_expenserecord_b (corp_no_, tb_no_, it_)
);

CREATE TABLE IF NOT EXISTS t_integral_amount (
    UID_ BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    corp_no_ VARCHAR(10) NOT NULL,
    ym_ VARCHAR(6) NOT NULL,
    obj_code_ VARCHAR(20) NOT NULL,
    init_amount_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    add_amount_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    finish_amount_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    end_amount_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    standard_ym_ VARCHAR(6) NOT NULL DEFAULT '',
    standard_amount_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    next_expense_ym_ VARCHAR(6) NOT NULL DEFAULT '',
    create_user_ VARCHAR(20) NOT NULL DEFAULT '',
    create_time_ DATETIME NULL,
    update_user_ VARCHAR(20) NOT NULL DEFAULT '',
    update_time_ DATETIME NULL,
    version_ INT NOT NULL DEFAULT 0,
    UNIQUE KEY uk_integral_amount (corp_no_, ym_, obj_code_)
);

CREATE TABLE IF NOT EXISTS charges (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL,
    StartYM_ INT NOT NULL,
    PayStandard_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    Tcoin_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    Status_ INT NOT NULL DEFAULT 0,
    Remark_ VARCHAR(100) NULL,
    Free_ BIT(1) NULL DEFAULT 0,
    AppUser_ VARCHAR(10) NOT NULL,
    AppDate_ DATETIME NOT NULL,
    UpdateUser_ VARCHAR(10) NOT NULL,
    UpdateDate_ DATETIME NOT NULL,
    UNIQUE KEY IX_Charges_0 (CorpNo_, StartYM_),
    KEY IX_Charges_1 (CorpNo_)
);

CREATE TABLE IF NOT EXISTS chargerecord (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL,
    CusCode_ VARCHAR(10) NULL,
    CusName_ VARCHAR(30) NULL,
    TBNo_ VARCHAR(20) NOT NULL,
    TB_ VARCHAR(2) NOT NULL,
    Date_ DATETIME NOT NULL,
    Amount_ DECIMAL(18,4) NOT NULL,
    BeginDate_ DATETIME NOT NULL,
    EndDate_ DATETIME NOT NULL,
    LaiDian_ BIT(1) NOT NULL,
    SaoMiao_ BIT(1) NOT NULL,
    CusType_ INT NOT NULL,
    Confirm_ BIT(1) NOT NULL DEFAULT 0,
    ConfirmUser_ VARCHAR(10) NULL,
    ConfirmDate_ DATETIME NULL,
    Final_ BIT(1) NOT NULL DEFAULT 0,
    FinalUser_ VARCHAR(10) NULL,
    FinalTime_ DATETIME NULL,
    Remark_ VARCHAR(50) NULL,
    UpdateUser_ VARCHAR(10) NOT NULL,
    UpdateDate_ DATETIME NOT NULL,
    AppUser_ VARCHAR(10) NOT NULL,
    AppDate_ DATETIME NOT NULL,
    UpdateKey_ VARCHAR(38) NOT NULL,
    UNIQUE KEY TBNo_ (TBNo_),
    KEY IX_ChargeRecord_1 (CusCode_, Date_)
);

CREATE TABLE IF NOT EXISTS checkoutrecord (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL,
    CheckOutYM_ INT NOT NULL,
    InitAmount_ DECIMAL(18,4) NOT NULL,
    InAmount_ DECIMAL(18,4) NOT NULL,
    OutAmount_ DECIMAL(18,4) NOT NULL,
    EndAmount_ DECIMAL(18,4) NOT NULL,
    Remark_ VARCHAR(100) NULL,
    CharsgeYM_ INT NULL,
    Tcoin_ DECIMAL(18,4) NULL,
    PaymentDate_ INT NULL,
    Free_ BIT(1) NULL DEFAULT 0,
    UNIQUE KEY IX_CheckOutRecord_0 (CorpNo_, CheckOutYM_)
);

-- Framework stand-ins: the in-process SQL queue and the MongoDB stand-in.
CREATE TABLE IF NOT EXISTS s_sqlmq_info (
    UID_ BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    UUID_ VARCHAR(36) NOT NULL DEFAULT '',
    queue_ VARCHAR(100) NOT NULL DEFAULT '',
    queue_class_ VARCHAR(255) NOT NULL DEFAULT '',
    service_ INT NOT NULL DEFAULT 0,
    order_ VARCHAR(100) NOT NULL DEFAULT '',
    group_code_ VARCHAR(36) NOT NULL DEFAULT '',
    group_level_ INT NOT NULL DEFAULT 0,
    master_ BIT(1) NOT NULL DEFAULT 0,
    message_ TEXT NULL,
    status_ INT NOT NULL DEFAULT 0,
    show_time_ DATETIME NULL,
    delayTime_ INT NOT NULL DEFAULT 0,
    consume_times_ INT NOT NULL DEFAULT 0,
    product_ VARCHAR(30) NOT NULL DEFAULT '',
    industry_ VARCHAR(30) NOT NULL DEFAULT '',
    corp_no_ VARCHAR(10) NOT NULL DEFAULT '',
    user_code_ VARCHAR(30) NOT NULL DEFAULT '',
    user_name_ VARCHAR(50) NOT NULL DEFAULT '',
    remark_ VARCHAR(1000) NOT NULL DEFAULT '',
    create_time_ DATETIME NULL,
    update_time_ DATETIME NULL,
    UNIQUE KEY uk_sqlmq_info (UUID_),
    KEY ix_sqlmq_status (status_, show_time_),
    KEY ix_sqlmq_group (group_code_, group_level_)
);

CREATE TABLE IF NOT EXISTS s_mongo_document (
    UID_ BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    collection_ VARCHAR(100) NOT NULL DEFAULT '',
    id_ VARCHAR(30) NOT NULL DEFAULT '',
    doc_ LONGTEXT NULL,
    UNIQUE KEY uk_mongo_document (collection_, id_)
);

-- Platform common library: users, roles, rights, menus, industries, companies,
-- options, documents, history, background calls, areas and mall shops.

CREATE TABLE IF NOT EXISTS s_userinfo (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    Code_ VARCHAR(20) NOT NULL DEFAULT '',
    Name_ VARCHAR(50) NOT NULL DEFAULT '',
    ID_ VARCHAR(30) NOT NULL DEFAULT '',
    Mobile_ VARCHAR(20) NOT NULL DEFAULT '',
    RoleCode_ VARCHAR(30) NOT NULL DEFAULT '',
    DiyRole_ BIT(1) NOT NULL DEFAULT 0,
    SuperUser_ BIT(1) NOT NULL DEFAULT 0,
    Enabled_ INT NOT NULL DEFAULT 0,
    AccountType_ INT NOT NULL DEFAULT 0,
    ERPAccount_ VARCHAR(50) NOT NULL DEFAULT '',
    Encrypt_ BIT(1) NOT NULL DEFAULT 0,
    Password_ VARCHAR(60) NOT NULL DEFAULT '',
    Lock_ BIT(1) NOT NULL DEFAULT 0,
    VerifyTimes_ INT NOT NULL DEFAULT 0,
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    UNIQUE KEY uk_s_userinfo (Code_),
    KEY ix_s_userinfo_corp (CorpNo_, ID_)
);

CREATE TABLE IF NOT EXISTS s_account (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    AccountID_ VARCHAR(30) NOT NULL DEFAULT '',
    CountryCode_ VARCHAR(10) NOT NULL DEFAULT '',
    LoginMobile_ VARCHAR(20) NOT NULL DEFAULT '',
    SecretMobile_ VARCHAR(20) NOT NULL DEFAULT '',
    Email_ VARCHAR(60) NOT NULL DEFAULT '',
    ERPCode_ VARCHAR(50) NOT NULL DEFAULT '',
    LastLoginUser_ VARCHAR(20) NOT NULL DEFAULT '',
    Password_ VARCHAR(60) NOT NULL DEFAULT '',
    Lock_ BIT(1) NOT NULL DEFAULT 0,
    Enabled_ INT NOT NULL DEFAULT 0,
    VerifyTimes_ INT NOT NULL DEFAULT 0,
    WeChatUnionID_ VARCHAR(60) NULL,
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    UNIQUE KEY uk_s_account (AccountID_)
);

CREATE TABLE IF NOT EXISTS s_user_corp_it (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    user_id_ VARCHAR(30) NOT NULL DEFAULT '',
    corp_no_ VARCHAR(10) NOT NULL DEFAULT '',
    it_ INT NOT NULL DEFAULT 0,
    UNIQUE KEY uk_s_user_corp_it (user_id_, corp_no_)
);

CREATE TABLE IF NOT EXISTS s_wechat_openid (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    UnionId_ VARCHAR(60) NOT NULL DEFAULT '',
    Type_ INT NOT NULL DEFAULT 0,
    OpenId_ VARCHAR(60) NOT NULL DEFAULT '',
    Mobile_ VARCHAR(20) NOT NULL DEFAULT '',
    AllowPush_ BIT(1) NOT NULL DEFAULT 0,
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    UNIQUE KEY uk_s_wechat_openid (UnionId_, Type_)
);

CREATE TABLE IF NOT EXISTS userroles (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    Code_ VARCHAR(30) NOT NULL DEFAULT '',
    Name_ VARCHAR(80) NOT NULL DEFAULT '',
    IndustryCode_ VARCHAR(30) NOT NULL DEFAULT '',
    RoleType_ INT NOT NULL DEFAULT 0,
    CorpType_ INT NOT NULL DEFAULT 0,
    It_ INT NOT NULL DEFAULT 0,
    StandardRole_ VARCHAR(30) NOT NULL DEFAULT '',
    AdminRole_ VARCHAR(30) NOT NULL DEFAULT '',
    DefModule_ VARCHAR(50) NOT NULL DEFAULT '',
    DefPage_ VARCHAR(100) NOT NULL DEFAULT '',
    Remark_ VARCHAR(255) NOT NULL DEFAULT '',
    Disable_ BIT(1) NOT NULL DEFAULT 0,
    System_ BIT(1) NOT NULL DEFAULT 0,
    Default_ BIT(1) NOT NULL DEFAULT 0,
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    UNIQUE KEY uk_userroles (Code_)
);

CREATE TABLE IF NOT EXISTS useraccess (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    RoleCode_ VARCHAR(30) NOT NULL DEFAULT '',
    ProcCode_ VARCHAR(80) NOT NULL DEFAULT '',
    Execute_ BIT(1) NOT NULL DEFAULT 0,
    Append_ BIT(1) NOT NULL DEFAULT 0,
    Modify_ BIT(1) NOT NULL DEFAULT 0,
    Delete_ BIT(1) NOT NULL DEFAULT 0,
    Final_ BIT(1) NOT NULL DEFAULT 0,
    Cancel_ BIT(1) NOT NULL DEFAULT 0,
    Recycle_ BIT(1) NOT NULL DEFAULT 0,
    Print_ BIT(1) NOT NULL DEFAULT 0,
    Output_ BIT(1) NOT NULL DEFAULT 0,
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    UpdateKey_ VARCHAR(38) NOT NULL DEFAULT '',
    UNIQUE KEY uk_useraccess (RoleCode_, ProcCode_)
);

CREATE TABLE IF NOT EXISTS s_sysproc (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    Code_ VARCHAR(80) NOT NULL DEFAULT '',
    Name_ VARCHAR(80) NOT NULL DEFAULT '',
    Group_ VARCHAR(50) NOT NULL DEFAULT '',
    Remark_ VARCHAR(255) NOT NULL DEFAULT '',
    Execute_ BIT(1) NOT NULL DEFAULT 0,
    Append_ BIT(1) NOT NULL DEFAULT 0,
    Modify_ BIT(1) NOT NULL DEFAULT 0,
    Final_ BIT(1) NOT NULL DEFAULT 0,
    Cancel_ BIT(1) NOT NULL DEFAULT 0,
    Recycle_ BIT(1) NOT NULL DEFAULT 0,
    Print_ BIT(1) NOT NULL DEFAULT 0,
    Output_ BIT(1) NOT NULL DEFAULT 0,
    UNIQUE KEY uk_s_sysproc (Code_)
);

CREATE TABLE IF NOT EXISTS s_role_menu (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    RoleCode_ VARCHAR(30) NOT NULL DEFAULT '',
    MenuCode_ VARCHAR(80) NOT NULL DEFAULT '',
    UNIQUE KEY uk_s_role_menu (RoleCode_, MenuCode_)
);

CREATE TABLE IF NOT EXISTS s_role_module (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    RoleCode_ VARCHAR(30) NOT NULL DEFAULT '',
    MenuCode_ VARCHAR(80) NOT NULL DEFAULT '',
    UNIQUE KEY uk_s_role_module (RoleCode_, MenuCode_)
);

CREATE TABLE IF NOT EXISTS useroptions (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    UserCode_ VARCHAR(20) NOT NULL DEFAULT '',
    Code_ VARCHAR(60) NOT NULL DEFAULT '',
    Name_ VARCHAR(80) NOT NULL DEFAULT '',
    Value_ VARCHAR(255) NOT NULL DEFAULT '',
    UNIQUE KEY uk_useroptions (UserCode_, Code_)
);

CREATE TABLE IF NOT EXISTS s_user_accredit (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    UserCode_ VARCHAR(20) NOT NULL DEFAULT '',
    ObjCode_ VARCHAR(30) NOT NULL DEFAULT '',
    UNIQUE KEY uk_s_user_accredit (UserCode_, ObjCode_)
);

CREATE TABLE IF NOT EXISTS vineoptions (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    Code_ VARCHAR(60) NOT NULL DEFAULT '',
    Name_ VARCHAR(80) NOT NULL DEFAULT '',
    Value_ VARCHAR(255) NOT NULL DEFAULT '',
    AttachedValue_ VARCHAR(255) NOT NULL DEFAULT '',
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    UNIQUE KEY uk_vineoptions (CorpNo_, Code_)
);

CREATE TABLE IF NOT EXISTS s_option (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    no_ VARCHAR(30) NOT NULL DEFAULT '',
    code_ VARCHAR(60) NOT NULL DEFAULT '',
    name_ VARCHAR(80) NOT NULL DEFAULT '',
    group_ VARCHAR(50) NOT NULL DEFAULT '',
    index_ INT NOT NULL DEFAULT 0,
    category_ INT NOT NULL DEFAULT 0,
    status_ INT NOT NULL DEFAULT 0,
    remark_ VARCHAR(255) NOT NULL DEFAULT '',
    UNIQUE KEY uk_s_option (code_)
);

CREATE TABLE IF NOT EXISTS s_option_industry (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    option_code_ VARCHAR(60) NOT NULL DEFAULT '',
    industry_code_ VARCHAR(30) NOT NULL DEFAULT '',
    Value_ VARCHAR(255) NOT NULL DEFAULT '',
    Visible_ BIT(1) NOT NULL DEFAULT 0,
    UNIQUE KEY uk_s_option_industry (option_code_, industry_code_)
);

CREATE TABLE IF NOT EXISTS ourinfo (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    ShortName_ VARCHAR(50) NOT NULL DEFAULT '',
    Name_ VARCHAR(100) NOT NULL DEFAULT '',
    IndustryCode_ VARCHAR(30) NOT NULL DEFAULT '',
    Original_ INT NOT NULL DEFAULT 0,
    Status_ INT NOT NULL DEFAULT 0,
    PaymentType_ INT NOT NULL DEFAULT 0,
    RegisterType_ INT NOT NULL DEFAULT 0,
    Contact_ VARCHAR(50) NOT NULL DEFAULT '',
    Tel_ VARCHAR(50) NOT NULL DEFAULT '',
    ManagerPhone_ VARCHAR(20) NOT NULL DEFAULT '',
    Area1_ VARCHAR(30) NOT NULL DEFAULT '',
    Area2_ VARCHAR(30) NOT NULL DEFAULT '',
    Area3_ VARCHAR(30) NOT NULL DEFAULT '',
    Area4_ VARCHAR(30) NOT NULL DEFAULT '',
    Address_ VARCHAR(255) NOT NULL DEFAULT '',
    Longitude_ DECIMAL(12,6) NOT NULL DEFAULT 0,
    Latitude_ DECIMAL(12,6) NOT NULL DEFAULT 0,
    Logo_ VARCHAR(255) NOT NULL DEFAULT '',
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    CorpNation_ VARCHAR(10) NOT NULL DEFAULT '',
    Industry_ VARCHAR(50) NOT NULL DEFAULT '',
    MaxUserNum_ INT NOT NULL DEFAULT 0,
    MaxRegisterNum_ INT NOT NULL DEFAULT 0,
    CusService_ VARCHAR(30) NOT NULL DEFAULT '',
    Currency_ VARCHAR(10) NOT NULL DEFAULT '',
    Fax_ VARCHAR(50) NOT NULL DEFAULT '',
    QQ_ VARCHAR(30) NOT NULL DEFAULT '',
    PhoneArea_ VARCHAR(10) NOT NULL DEFAULT '',
    CorpMailbox_ VARCHAR(60) NOT NULL DEFAULT '',
    PostalCode_ VARCHAR(10) NOT NULL DEFAULT '',
    Website_ VARCHAR(100) NOT NULL DEFAULT '',
    Brand_ VARCHAR(100) NOT NULL DEFAULT '',
    MainGoods_ VARCHAR(100) NOT NULL DEFAULT '',
    Logistics_ VARCHAR(50) NOT NULL DEFAULT '',
    FastMail_ VARCHAR(50) NOT NULL DEFAULT '',
    Remark_ VARCHAR(255) NOT NULL DEFAULT '',
    InnerRemark_ VARCHAR(255) NOT NULL DEFAULT '',
    UpControl_ BIT(1) NOT NULL DEFAULT 0,
    IsGroup_ BIT(1) NOT NULL DEFAULT 0,
    IsNetGoods_ BIT(1) NOT NULL DEFAULT 0,
    AllowVisualDesign_ BIT(1) NOT NULL DEFAULT 0,
    Authentication_ BIT(1) NOT NULL DEFAULT 0,
    attestCategory_ INT NOT NULL DEFAULT 0,
    PayCorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    OwnerCusCode_ VARCHAR(30) NOT NULL DEFAULT '',
    UNIQUE KEY uk_ourinfo (CorpNo_)
);

CREATE TABLE IF NOT EXISTS t_cus_apply (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    apply_corp_ VARCHAR(10) NOT NULL DEFAULT '',
    apply_cus_code_ VARCHAR(30) NOT NULL DEFAULT '',
    cus_id_file_ VARCHAR(255) NOT NULL DEFAULT '',
    cus_contract_file_ VARCHAR(255) NOT NULL DEFAULT '',
    apply_status_ INT NOT NULL DEFAULT 0,
    corp_no_ VARCHAR(10) NOT NULL DEFAULT '',
    create_user_ VARCHAR(20) NOT NULL DEFAULT '',
    create_time_ DATETIME NULL,
    update_user_ VARCHAR(20) NOT NULL DEFAULT '',
    update_time_ DATETIME NULL,
    UNIQUE KEY uk_t_cus_apply (apply_corp_, apply_cus_code_)
);

CREATE TABLE IF NOT EXISTS s_answer (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    corp_no_ VARCHAR(10) NOT NULL DEFAULT '',
    question_id_ INT NULL,
    answer_ TEXT NULL,
    answer_type_ INT NOT NULL DEFAULT 0,
    command_class_ VARCHAR(100) NOT NULL DEFAULT '',
    weight_ INT NOT NULL DEFAULT 0,
    used_ INT NOT NULL DEFAULT 0,
    create_user_ VARCHAR(20) NOT NULL DEFAULT '',
    create_time_ DATETIME NULL,
    update_user_ VARCHAR(20) NOT NULL DEFAULT '',
    update_time_ DATETIME NULL
);

CREATE TABLE IF NOT EXISTS s_question (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    corp_no_ VARCHAR(10) NOT NULL DEFAULT '',
    parent_id_ INT NULL,
    question_ VARCHAR(255) NOT NULL DEFAULT '',
    question_type_ INT NOT NULL DEFAULT 0,
    answer_id_ INT NULL,
    multi_answer_ BIT(1) NOT NULL DEFAULT 0,
    lowest_relevance_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    weight_ INT NOT NULL DEFAULT 0,
    used_ INT NOT NULL DEFAULT 0,
    create_user_ VARCHAR(20) NOT NULL DEFAULT '',
    create_time_ DATETIME NULL,
    update_user_ VARCHAR(20) NOT NULL DEFAULT '',
    update_time_ DATETIME NULL
);

CREATE TABLE IF NOT EXISTS s_category (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    corp_no_ VARCHAR(10) NOT NULL DEFAULT '',
    parent_code_ VARCHAR(30) NOT NULL DEFAULT '',
    code_ VARCHAR(30) NOT NULL DEFAULT '',
    name_ VARCHAR(80) NOT NULL DEFAULT '',
    it_ INT NOT NULL DEFAULT 0,
    disable_ BIT(1) NOT NULL DEFAULT 0,
    remark_ VARCHAR(255) NOT NULL DEFAULT '',
    create_user_ VARCHAR(20) NOT NULL DEFAULT '',
    create_time_ DATETIME NULL,
    update_user_ VARCHAR(20) NOT NULL DEFAULT '',
    update_time_ DATETIME NULL,
    UNIQUE KEY uk_s_category (corp_no_, parent_code_, code_)
);

CREATE TABLE IF NOT EXISTS s_corp_data_delete (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    DeleteNo_ VARCHAR(30) NOT NULL DEFAULT '',
    TranDate_ DATETIME NULL,
    ChkTran_ BIT(1) NOT NULL DEFAULT 0,
    ChkAC_ BIT(1) NOT NULL DEFAULT 0,
    ChkCus_ BIT(1) NOT NULL DEFAULT 0,
    ChkSup_ BIT(1) NOT NULL DEFAULT 0,
    ChkPart_ BIT(1) NOT NULL DEFAULT 0,
    ChkOther_ BIT(1) NOT NULL DEFAULT 0,
    Status_ INT NOT NULL DEFAULT 0,
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    UNIQUE KEY uk_s_corp_data_delete (CorpNo_, DeleteNo_)
);

CREATE TABLE IF NOT EXISTS s_timeout_service (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    UserCode_ VARCHAR(20) NOT NULL DEFAULT '',
    Name_ VARCHAR(120) NOT NULL DEFAULT '',
    Type_ INT NOT NULL DEFAULT 0,
    Timer_ INT NOT NULL DEFAULT 0,
    DataIn_ TEXT NULL,
    Hostname_ VARCHAR(50) NOT NULL DEFAULT '',
    IP_ VARCHAR(50) NOT NULL DEFAULT '',
    CreateTime_ DATETIME NULL
);

CREATE TABLE IF NOT EXISTS s_import_file (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    corp_no_ VARCHAR(10) NOT NULL DEFAULT '',
    menu_code_ VARCHAR(80) NOT NULL DEFAULT '',
    func_code_ VARCHAR(80) NOT NULL DEFAULT '',
    file_name_ VARCHAR(255) NOT NULL DEFAULT '',
    total_ INT NOT NULL DEFAULT 0,
    succeed_ INT NOT NULL DEFAULT 0,
    fail_ INT NOT NULL DEFAULT 0,
    create_user_ VARCHAR(20) NOT NULL DEFAULT '',
    create_time_ DATETIME NULL
);

CREATE TABLE IF NOT EXISTS s_user_message (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    UserCode_ VARCHAR(20) NOT NULL DEFAULT '',
    Sender_ VARCHAR(20) NOT NULL DEFAULT '',
    Subject_ VARCHAR(255) NOT NULL DEFAULT '',
    Content_ TEXT NULL,
    Status_ INT NOT NULL DEFAULT 0,
    AppDate_ DATETIME NULL
);

CREATE TABLE IF NOT EXISTS s_menus (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    Code_ VARCHAR(80) NOT NULL DEFAULT '',
    Name_ VARCHAR(80) NOT NULL DEFAULT '',
    ShortName_ VARCHAR(80) NOT NULL DEFAULT '',
    FormNo_ INT NOT NULL DEFAULT 0,
    Module_ VARCHAR(80) NOT NULL DEFAULT '',
    Group_ VARCHAR(50) NOT NULL DEFAULT '',
    It_ INT NOT NULL DEFAULT 0,
    OrderType_ INT NOT NULL DEFAULT 0,
    ProcCode_ VARCHAR(80) NOT NULL DEFAULT '',
    Status_ INT NOT NULL DEFAULT 0,
    Hide_ BIT(1) NOT NULL DEFAULT 0,
    Element_ BIT(1) NOT NULL DEFAULT 0,
    Price_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    Remark_ VARCHAR(255) NOT NULL DEFAULT '',
    UNIQUE KEY uk_s_menus (Code_)
);

CREATE TABLE IF NOT EXISTS s_industry (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    Code_ VARCHAR(30) NOT NULL DEFAULT '',
    Name_ VARCHAR(80) NOT NULL DEFAULT '',
    It_ INT NOT NULL DEFAULT 0,
    Used_ INT NOT NULL DEFAULT 0,
    Original_ INT NOT NULL DEFAULT 0,
    ManageAccount_ VARCHAR(255) NOT NULL DEFAULT '',
    DefRoleCode_ VARCHAR(30) NOT NULL DEFAULT '',
    ADUrl_ VARCHAR(255) NOT NULL DEFAULT '',
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    UNIQUE KEY uk_s_industry (Code_)
);

CREATE TABLE IF NOT EXISTS s_doc_menu (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    corp_no_ VARCHAR(10) NOT NULL DEFAULT '',
    code_ VARCHAR(80) NOT NULL DEFAULT '',
    it_ INT NOT NULL DEFAULT 0,
    title_ VARCHAR(255) NOT NULL DEFAULT '',
    content_ MEDIUMTEXT NULL,
    sort_ INT NOT NULL DEFAULT 0,
    status_ INT NOT NULL DEFAULT 0,
    allow_public_ BIT(1) NOT NULL DEFAULT 0,
    public_ BIT(1) NOT NULL DEFAULT 0,
    create_user_ VARCHAR(20) NOT NULL DEFAULT '',
    create_time_ DATETIME NULL,
    update_user_ VARCHAR(20) NOT NULL DEFAULT '',
    update_time_ DATETIME NULL,
    UNIQUE KEY uk_s_doc_menu (corp_no_, code_, it_)
);

CREATE TABLE IF NOT EXISTS t_modulemanual (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    ModuleID_ VARCHAR(80) NOT NULL DEFAULT '',
    DataType_ VARCHAR(10) NOT NULL DEFAULT '',
    Title_ VARCHAR(255) NOT NULL DEFAULT '',
    Value_ TEXT NULL,
    Remark_ VARCHAR(255) NOT NULL DEFAULT '',
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    UNIQUE KEY uk_t_modulemanual (ModuleID_, DataType_)
);

CREATE TABLE IF NOT EXISTS s_role_menu_blacklist (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    role_code_ VARCHAR(30) NOT NULL DEFAULT '',
    menu_code_ VARCHAR(80) NOT NULL DEFAULT '',
    Execute_ BIT(1) NOT NULL DEFAULT 0,
    Append_ BIT(1) NOT NULL DEFAULT 0,
    Modify_ BIT(1) NOT NULL DEFAULT 0,
    Delete_ BIT(1) NOT NULL DEFAULT 0,
    Final_ BIT(1) NOT NULL DEFAULT 0,
    Cancel_ BIT(1) NOT NULL DEFAULT 0,
    Recycle_ BIT(1) NOT NULL DEFAULT 0,
    Print_ BIT(1) NOT NULL DEFAULT 0,
    Output_ BIT(1) NOT NULL DEFAULT 0,
    UNIQUE KEY uk_s_role_menu_blacklist (role_code_, menu_code_)
);

CREATE TABLE IF NOT EXISTS s_user_menus_refusal (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    RoleCode_ VARCHAR(30) NOT NULL DEFAULT '',
    MenuCode_ VARCHAR(80) NOT NULL DEFAULT '',
    UNIQUE KEY uk_s_user_menus_refusal (RoleCode_, MenuCode_)
);

CREATE TABLE IF NOT EXISTS s_service (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    service_ VARCHAR(120) NOT NULL DEFAULT '',
    desc_ VARCHAR(255) NOT NULL DEFAULT '',
    proc_code_ VARCHAR(80) NOT NULL DEFAULT '',
    used_ INT NOT NULL DEFAULT 1,
    UNIQUE KEY uk_s_service (service_)
);

CREATE TABLE IF NOT EXISTS s_corp_menu_field (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    MenuCode_ VARCHAR(80) NOT NULL DEFAULT '',
    FieldCode_ VARCHAR(60) NOT NULL DEFAULT '',
    FieldName_ VARCHAR(80) NOT NULL DEFAULT '',
    DataType_ INT NOT NULL DEFAULT 0,
    DataSize_ INT NOT NULL DEFAULT 0,
    Width_ INT NOT NULL DEFAULT 0,
    It_ INT NOT NULL DEFAULT 0,
    Show1_ BIT(1) NOT NULL DEFAULT 0,
    Show2_ BIT(1) NOT NULL DEFAULT 0,
    Show3_ BIT(1) NOT NULL DEFAULT 0,
    Show4_ BIT(1) NOT NULL DEFAULT 0,
    Show5_ BIT(1) NOT NULL DEFAULT 0,
    Show6_ BIT(1) NOT NULL DEFAULT 0,
    UNIQUE KEY uk_s_corp_menu_field (CorpNo_, MenuCode_, FieldCode_)
);

CREATE TABLE IF NOT EXISTS s_role_often_menu (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    RoleCode_ VARCHAR(30) NOT NULL DEFAULT '',
    MenuCode_ VARCHAR(80) NOT NULL DEFAULT '',
    It_ INT NOT NULL DEFAULT 0,
    UNIQUE KEY uk_s_role_often_menu (RoleCode_, MenuCode_)
);

CREATE TABLE IF NOT EXISTS s_menu_role_set (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    RoleCode_ VARCHAR(30) NOT NULL DEFAULT '',
    MenuCode_ VARCHAR(80) NOT NULL DEFAULT '',
    UNIQUE KEY uk_s_menu_role_set (RoleCode_, MenuCode_)
);

CREATE TABLE IF NOT EXISTS s_module_link (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    ModuleCode_ VARCHAR(80) NOT NULL DEFAULT '',
    MenuCode_ VARCHAR(80) NOT NULL DEFAULT '',
    MenuName_ VARCHAR(80) NOT NULL DEFAULT '',
    It_ INT NOT NULL DEFAULT 0,
    Remark_ VARCHAR(255) NOT NULL DEFAULT '',
    UNIQUE KEY uk_s_module_link (ModuleCode_, MenuCode_)
);

CREATE TABLE IF NOT EXISTS s_role_data_card (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    role_code_ VARCHAR(30) NOT NULL DEFAULT '',
    card_code_ VARCHAR(80) NOT NULL DEFAULT '',
    it_ INT NOT NULL DEFAULT 0,
    UNIQUE KEY uk_s_role_data_card (role_code_, card_code_)
);

CREATE TABLE IF NOT EXISTS cusinfo (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    Code_ VARCHAR(30) NOT NULL DEFAULT '',
    Name_ VARCHAR(100) NOT NULL DEFAULT '',
    ShortName_ VARCHAR(50) NOT NULL DEFAULT '',
    Contact_ VARCHAR(50) NOT NULL DEFAULT '',
    Mobile_ VARCHAR(20) NOT NULL DEFAULT '',
    Area1_ VARCHAR(30) NOT NULL DEFAULT '',
    Area2_ VARCHAR(30) NOT NULL DEFAULT '',
    Area3_ VARCHAR(30) NOT NULL DEFAULT '',
    Area4_ VARCHAR(30) NOT NULL DEFAULT '',
    Area5_ VARCHAR(255) NOT NULL DEFAULT '',
    Address_ VARCHAR(255) NOT NULL DEFAULT '',
    UNIQUE KEY uk_cusinfo (CorpNo_, Code_)
);

CREATE TABLE IF NOT EXISTS ac_source_data (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    corp_no_ VARCHAR(10) NOT NULL DEFAULT '',
    tb_no_ VARCHAR(30) NOT NULL DEFAULT '',
    state_ INT NOT NULL DEFAULT 0,
    acc_no_ VARCHAR(30) NOT NULL DEFAULT '',
    UNIQUE KEY uk_ac_source_data (corp_no_, tb_no_)
);

CREATE TABLE IF NOT EXISTS s_history (
    UID_ BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    UserCode_ VARCHAR(20) NOT NULL DEFAULT '',
    Level_ INT NOT NULL DEFAULT 0,
    Log_ TEXT NULL,
    AppDate_ DATETIME NULL,
    Deadline_ DATETIME NULL,
    KEY ix_s_history_corp (CorpNo_, AppDate_)
);

CREATE TABLE IF NOT EXISTS s_industry_menu (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    IndustryCode_ VARCHAR(30) NOT NULL DEFAULT '',
    MenuCode_ VARCHAR(80) NOT NULL DEFAULT '',
    UNIQUE KEY uk_s_industry_menu (IndustryCode_, MenuCode_)
);

CREATE TABLE IF NOT EXISTS s_menus_special (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    MenuCode_ VARCHAR(80) NOT NULL DEFAULT '',
    UNIQUE KEY uk_s_menus_special (CorpNo_, MenuCode_)
);

CREATE TABLE IF NOT EXISTS s_login_whitelist (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    UserCode_ VARCHAR(20) NOT NULL DEFAULT '',
    Remark_ VARCHAR(255) NOT NULL DEFAULT '',
    UNIQUE KEY uk_s_login_whitelist (UserCode_)
);

CREATE TABLE IF NOT EXISTS s_ai_command (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    command_class_ VARCHAR(100) NOT NULL DEFAULT '',
    name_ VARCHAR(80) NOT NULL DEFAULT '',
    it_ INT NOT NULL DEFAULT 0,
    UNIQUE KEY uk_s_ai_command (command_class_)
);

CREATE TABLE IF NOT EXISTS s_company_group (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    ParentCorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    UNIQUE KEY uk_s_company_group (CorpNo_)
);

CREATE TABLE IF NOT EXISTS s_async_service (
    UID_ BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    UserCode_ VARCHAR(20) NOT NULL DEFAULT '',
    Service_ VARCHAR(120) NOT NULL DEFAULT '',
    Subject_ VARCHAR(255) NOT NULL DEFAULT '',
    DataIn_ MEDIUMTEXT NULL,
    DataOut_ MEDIUMTEXT NULL,
    Process_ INT NOT NULL DEFAULT 0,
    AppDate_ DATETIME NULL,
    UpdateDate_ DATETIME NULL,
    KEY ix_s_async_service_corp (CorpNo_, AppDate_)
);

CREATE TABLE IF NOT EXISTS s_base_area (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    Area1_ VARCHAR(30) NOT NULL DEFAULT '',
    Area2_ VARCHAR(30) NOT NULL DEFAULT '',
    Area3_ VARCHAR(30) NOT NULL DEFAULT '',
    Area4_ VARCHAR(30) NOT NULL DEFAULT '',
    IsBottom_ BIT(1) NOT NULL DEFAULT 0,
    Remark_ VARCHAR(255) NOT NULL DEFAULT '',
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    KEY ix_s_base_area (Area1_, Area2_, Area3_, Area4_)
);

CREATE TABLE IF NOT EXISTS s_link_shop (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    corp_no_ VARCHAR(10) NOT NULL DEFAULT '',
    shop_code_ VARCHAR(30) NOT NULL DEFAULT '',
    platform_ VARCHAR(30) NOT NULL DEFAULT '',
    owner_id_ VARCHAR(50) NOT NULL DEFAULT '',
    shop_name_ VARCHAR(80) NOT NULL DEFAULT '',
    status_ INT NOT NULL DEFAULT 0,
    margin_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    withdrawal_fee_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    sort_ INT NULL,
    remark_ VARCHAR(255) NOT NULL DEFAULT '',
    total_amount_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    offline_amount_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    online_amount_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    UNIQUE KEY uk_s_link_shop (corp_no_, shop_code_)
);

CREATE TABLE IF NOT EXISTS s_link_shop_withdrawal (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    corp_no_ VARCHAR(10) NOT NULL DEFAULT '',
    shop_code_ VARCHAR(30) NOT NULL DEFAULT '',
    order_sn_ VARCHAR(40) NOT NULL DEFAULT '',
    amount_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    fee_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    status_ INT NOT NULL DEFAULT 0,
    remark_ VARCHAR(255) NOT NULL DEFAULT '',
    app_date_ DATETIME NULL,
    update_user_ VARCHAR(20) NOT NULL DEFAULT '',
    update_date_ DATETIME NULL,
    UNIQUE KEY uk_s_link_shop_withdrawal (shop_code_, order_sn_)
);

-- Admin services and tools: client apps and their versions, the admin log, service
-- timings and counts, bad urls, page timings, login devices, sessions and clients, suppliers.

CREATE TABLE IF NOT EXISTS t_project (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    ID_ VARCHAR(40) NOT NULL DEFAULT '',
    Code_ VARCHAR(20) NOT NULL DEFAULT '',
    Name_ VARCHAR(80) NOT NULL DEFAULT '',
    AppCode_ VARCHAR(30) NOT NULL DEFAULT '',
    LogoUrl_ VARCHAR(255) NOT NULL DEFAULT '',
    Remark_ VARCHAR(255) NOT NULL DEFAULT '',
    SupportOS_ VARCHAR(50) NOT NULL DEFAULT '',
    CustomCorpNo_ VARCHAR(10) NULL,
    CreateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    CreateDate_ DATETIME NULL,
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL
);

CREATE TABLE IF NOT EXISTS t_version (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    AppCode_ VARCHAR(30) NOT NULL DEFAULT '',
    DownloadUrl_ VARCHAR(255) NOT NULL DEFAULT '',
    PList_ VARCHAR(255) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS t_manageLogs (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    OperateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    OperateType_ VARCHAR(20) NOT NULL DEFAULT '',
    Operate_ VARCHAR(255) NOT NULL DEFAULT '',
    OperateAdress_ VARCHAR(50) NOT NULL DEFAULT '',
    OperateDetail_ TEXT NULL,
    OperateDate_ DATETIME NULL
);

CREATE TABLE IF NOT EXISTS s_exec_service_count (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    service_ VARCHAR(120) NOT NULL DEFAULT '',
    function_ VARCHAR(80) NOT NULL DEFAULT '',
    num_ INT NOT NULL DEFAULT 0,
    date_ DATE NULL
);

CREATE TABLE IF NOT EXISTS s_url_error (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    url_ VARCHAR(255) NOT NULL DEFAULT '',
    num_ INT NOT NULL DEFAULT 0,
    create_time_ DATETIME NULL
);

CREATE TABLE IF NOT EXISTS t_page_monitoring (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    Page_ VARCHAR(120) NOT NULL DEFAULT '',
    PageEnd_ INT NOT NULL DEFAULT 0,
    AppDate_ DATETIME NULL
);

CREATE TABLE IF NOT EXISTS accountverify (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    UserID_ VARCHAR(30) NOT NULL DEFAULT '',
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    UserCode_ VARCHAR(20) NOT NULL DEFAULT '',
    MachineCode_ VARCHAR(80) NOT NULL DEFAULT '',
    MachineType_ INT NOT NULL DEFAULT 0,
    MachineName_ VARCHAR(30) NOT NULL DEFAULT '',
    VerifyCode_ VARCHAR(10) NOT NULL DEFAULT '',
    DeadLine_ DATETIME NULL,
    Used_ INT NOT NULL DEFAULT 0,
    Remark_ VARCHAR(255) NOT NULL DEFAULT '',
    FirstTime_ DATETIME NULL,
    LastTime_ DATETIME NULL,
    UpdateKey_ VARCHAR(40) NOT NULL DEFAULT '',
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    KEY ix_accountverify (UserCode_, MachineCode_)
);

CREATE TABLE IF NOT EXISTS t_authorize_token (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    UserCode_ VARCHAR(20) NOT NULL DEFAULT '',
    MachineCode_ VARCHAR(80) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS currentuser (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    LoginID_ VARCHAR(60) NOT NULL DEFAULT '',
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    Account_ VARCHAR(20) NOT NULL DEFAULT '',
    LoginServer_ VARCHAR(60) NOT NULL DEFAULT '',
    Computer_ VARCHAR(100) NOT NULL DEFAULT '',
    LoginTime_ DATETIME NULL,
    LogoutTime_ DATETIME NULL,
    Viability_ INT NOT NULL DEFAULT 0,
    KEY ix_currentuser_account (Account_),
    KEY ix_currentuser_corp (CorpNo_, LoginTime_)
);

CREATE TABLE IF NOT EXISTS loginclient (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    UserCode_ VARCHAR(20) NOT NULL DEFAULT '',
    Client_ VARCHAR(20) NOT NULL DEFAULT '',
    Count_ INT NOT NULL DEFAULT 0,
    AppDate_ DATETIME NULL,
    UpdateDate_ DATETIME NULL
);

CREATE TABLE IF NOT EXISTS supinfo (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    Code_ VARCHAR(30) NOT NULL DEFAULT '',
    Name_ VARCHAR(100) NOT NULL DEFAULT '',
    ShortName_ VARCHAR(50) NOT NULL DEFAULT '',
    Contact_ VARCHAR(50) NOT NULL DEFAULT '',
    Mobile_ VARCHAR(20) NOT NULL DEFAULT '',
    Area1_ VARCHAR(30) NOT NULL DEFAULT '',
    Area2_ VARCHAR(30) NOT NULL DEFAULT '',
    Address_ VARCHAR(255) NOT NULL DEFAULT '',
    SupCorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    CusCode_ VARCHAR(30) NOT NULL DEFAULT '',
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    UNIQUE KEY uk_supinfo (CorpNo_, Code_)
);

-- Q&A and documents: questions waiting for a later reply, users' ratings of answers,
-- the BDAI dialogs and the online status of the customer service staff, the system's terms.

CREATE TABLE IF NOT EXISTS s_later_response (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    code_ VARCHAR(30) NOT NULL DEFAULT '',
    corp_no_ VARCHAR(10) NOT NULL DEFAULT '',
    asker_code_ VARCHAR(20) NOT NULL DEFAULT '',
    asker_name_ VARCHAR(50) NOT NULL DEFAULT '',
    question_id_ INT NULL,
    user_question_ VARCHAR(255) NOT NULL DEFAULT '',
    answer_id_ INT NULL,
    response_time_ DATETIME NULL,
    create_time_ DATETIME NULL,
    UNIQUE KEY uk_s_later_response (code_)
);

CREATE TABLE IF NOT EXISTS s_answer_comments (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    corp_no_ VARCHAR(10) NOT NULL DEFAULT '',
    user_code_ VARCHAR(20) NOT NULL DEFAULT '',
    question_id_ INT NOT NULL DEFAULT 0,
    answer_id_ INT NOT NULL DEFAULT 0,
    upvote_ BIT(1) NOT NULL DEFAULT 0,
    create_time_ DATETIME NULL
);

CREATE TABLE IF NOT EXISTS s_question_response (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    corp_no_ VARCHAR(10) NOT NULL DEFAULT '',
    user_code_ VARCHAR(20) NOT NULL DEFAULT '',
    user_name_ VARCHAR(50) NOT NULL DEFAULT '',
    question_ VARCHAR(255) NOT NULL DEFAULT '',
    response_ TEXT NULL,
    create_time_ DATETIME NULL
);

CREATE TABLE IF NOT EXISTS s_ai_staff (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    user_code_ VARCHAR(20) NOT NULL DEFAULT '',
    user_name_ VARCHAR(50) NOT NULL DEFAULT '',
    status_ VARCHAR(10) NOT NULL DEFAULT 'offline',
    UNIQUE KEY uk_s_ai_staff (user_code_)
);

CREATE TABLE IF NOT EXISTS s_doc_word (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name_ VARCHAR(100) NOT NULL DEFAULT '',
    desc_ TEXT NULL,
    create_user_ VARCHAR(20) NOT NULL DEFAULT '',
    create_time_ DATETIME NULL,
    update_user_ VARCHAR(20) NOT NULL DEFAULT '',
    update_time_ DATETIME NULL
);

-- Tenant accounts: link cards.
CREATE TABLE IF NOT EXISTS linkcard (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CardNo_ VARCHAR(30) NOT NULL DEFAULT '',
    CardType_ INT NOT NULL DEFAULT 0,
    SupCode_ VARCHAR(10) NOT NULL DEFAULT '',
    CusCode_ VARCHAR(10) NOT NULL DEFAULT '',
    SupPassword_ VARCHAR(20) NOT NULL DEFAULT '',
    CusPassword_ VARCHAR(20) NOT NULL DEFAULT '',
    AccStartDate_ DATETIME NULL,
    AccEndDate_ DATETIME NULL,
    Final_ BIT(1) NOT NULL DEFAULT 0,
    Remark_ VARCHAR(255) NOT NULL DEFAULT '',
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    UNIQUE KEY uk_linkcard (CardNo_)
);

-- Users, clients and base data: product top classes of the industries, the system's
-- print reports and the account sets that use them.
CREATE TABLE IF NOT EXISTS s_part_class (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    Industry_ VARCHAR(50) NOT NULL DEFAULT '',
    Code_ VARCHAR(30) NOT NULL DEFAULT '',
    Name_ VARCHAR(50) NOT NULL DEFAULT '',
    Class1Logo_ VARCHAR(255) NOT NULL DEFAULT '',
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    UNIQUE KEY uk_s_part_class (Code_)
);

CREATE TABLE IF NOT EXISTS s_report_list (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    Code_ VARCHAR(30) NOT NULL DEFAULT '',
    Class_ VARCHAR(100) NOT NULL DEFAULT '',
    FileName_ VARCHAR(100) NOT NULL DEFAULT '',
    FileType_ INT NOT NULL DEFAULT 0,
    ReportName_ VARCHAR(80) NOT NULL DEFAULT '',
    PageName_ VARCHAR(30) NOT NULL DEFAULT '',
    Public_ BIT(1) NOT NULL DEFAULT 0,
    Width_ INT NOT NULL DEFAULT 0,
    Height_ INT NOT NULL DEFAULT 0,
    Remark_ VARCHAR(255) NOT NULL DEFAULT '',
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    UNIQUE KEY uk_s_report_list (Class_, FileName_, FileType_)
);

CREATE TABLE IF NOT EXISTS s_report_corp (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    RptCode_ VARCHAR(30) NOT NULL DEFAULT '',
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    UNIQUE KEY uk_s_report_corp (RptCode_, CorpNo_)
);

-- Platform charges: an account's payments (缴费) and expenses (消费) in 藤币, each
-- registered pending (Status_ 0), then made effective (1) or void (2); and the app-store menu orders
-- an account's bill lists. The monthly balances are kept in checkoutrecord.
CREATE TABLE IF NOT EXISTS payrecord (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    PayDate_ DATETIME NULL,
    PayProject_ INT NOT NULL DEFAULT 0,
    PayType_ INT NOT NULL DEFAULT 0,
    PayMoney_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    PayTcoin_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    Status_ INT NOT NULL DEFAULT 0,
    Remark_ VARCHAR(255) NOT NULL DEFAULT '',
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    KEY ix_payrecord_corp (CorpNo_, PayDate_)
);

CREATE TABLE IF NOT EXISTS expenserecord (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    ExpenseDate_ DATETIME NULL,
    ExpenseProject_ INT NOT NULL DEFAULT 0,
    ExpenseTcoin_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    Status_ INT NOT NULL DEFAULT 0,
    Remark_ VARCHAR(255) NOT NULL DEFAULT '',
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    KEY ix_expenserecord_corp (CorpNo_, ExpenseDate_)
);

CREATE TABLE IF NOT EXISTS menuorder (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    MenuCode_ VARCHAR(80) NOT NULL DEFAULT '',
    MenuName_ VARCHAR(80) NOT NULL DEFAULT '',
    MenuPrice_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    OrderDate_ DATETIME NULL,
    KEY ix_menuorder_corp (CorpNo_, OrderDate_)
);

-- McMenus industries, options and custom menus.
CREATE TABLE IF NOT EXISTS s_industry_user_option (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    IndustryCode_ VARCHAR(30) NOT NULL DEFAULT '',
    Code_ VARCHAR(60) NOT NULL DEFAULT '',
    Value_ VARCHAR(255) NOT NULL DEFAULT '',
    Visible_ BIT(1) NOT NULL DEFAULT 1,
    It_ INT NOT NULL DEFAULT 0,
    UNIQUE KEY uk_s_industry_user_option (IndustryCode_, Code_)
);

CREATE TABLE IF NOT EXISTS s_custom_function (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CustomCorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    Menu_ VARCHAR(80) NOT NULL DEFAULT '',
    Content_ TEXT NULL,
    Remark_ TEXT NULL,
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL
);

-- Operations, queues and monitoring
CREATE TABLE IF NOT EXISTS s_message_report (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    msg_id_ INT NOT NULL DEFAULT 0,
    desc_ VARCHAR(255) NOT NULL DEFAULT '',
    status_ INT NOT NULL DEFAULT 0,
    detail_ VARCHAR(255) NOT NULL DEFAULT '',
    create_time_ DATETIME NULL,
    update_user_ VARCHAR(20) NOT NULL DEFAULT '',
    update_time_ DATETIME NULL,
    KEY ix_s_message_report (msg_id_)
);

CREATE TABLE IF NOT EXISTS s_erp_plant (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    PlantCode_ VARCHAR(30) NOT NULL DEFAULT '',
    PlantName_ VARCHAR(80) NOT NULL DEFAULT '',
    Status_ INT NOT NULL DEFAULT 0,
    Remark_ VARCHAR(255) NOT NULL DEFAULT '',
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    UNIQUE KEY uk_s_erp_plant (CorpNo_, PlantCode_)
);

CREATE TABLE IF NOT EXISTS s_erp_warnh (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    Code_ VARCHAR(20) NOT NULL DEFAULT '',
    Name_ VARCHAR(80) NOT NULL DEFAULT '',
    Enabled_ INT NOT NULL DEFAULT 0,
    Type_ INT NOT NULL DEFAULT 0,
    Level_ INT NOT NULL DEFAULT 0,
    Source_ INT NOT NULL DEFAULT 0,
    Sql_ TEXT NULL,
    FieldContrast_ TEXT NULL,
    Remark_ VARCHAR(255) NOT NULL DEFAULT '',
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    AppUser_ VARCHAR(20) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    UNIQUE KEY uk_s_erp_warnh (Code_)
);

CREATE TABLE IF NOT EXISTS s_erp_warnb (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    WarnhCode_ VARCHAR(20) NOT NULL DEFAULT '',
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    Enabled_ INT NOT NULL DEFAULT 0,
    UpdateUser_ VARCHAR(20) NOT NULL DEFAULT '',
    UpdateDate_ DATETIME NULL,
    KEY ix_s_erp_warnb (WarnhCode_)
);

CREATE TABLE IF NOT EXISTS s_kpi_info (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    kpiId_ VARCHAR(30) NOT NULL DEFAULT '',
    kpiName_ VARCHAR(80) NOT NULL DEFAULT '',
    remark_ VARCHAR(255) NOT NULL DEFAULT '',
    version_ INT NOT NULL DEFAULT 0,
    UNIQUE KEY uk_s_kpi_info (CorpNo_, kpiId_)
);

CREATE TABLE IF NOT EXISTS s_kpi_field (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    kpiId_ VARCHAR(30) NOT NULL DEFAULT '',
    fieldCode_ VARCHAR(10) NOT NULL DEFAULT '',
    fieldName_ VARCHAR(80) NOT NULL DEFAULT '',
    it_ INT NOT NULL DEFAULT 0,
    remark_ VARCHAR(255) NOT NULL DEFAULT '',
    version_ INT NOT NULL DEFAULT 0,
    UNIQUE KEY uk_s_kpi_field (CorpNo_, kpiId_, fieldCode_)
);

CREATE TABLE IF NOT EXISTS s_kpi_data (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    kpiId_ VARCHAR(30) NOT NULL DEFAULT '',
    S01_ VARCHAR(255) NOT NULL DEFAULT '',
    S02_ VARCHAR(255) NOT NULL DEFAULT '',
    S03_ VARCHAR(255) NOT NULL DEFAULT '',
    S04_ VARCHAR(255) NOT NULL DEFAULT '',
    S05_ VARCHAR(255) NOT NULL DEFAULT '',
    S06_ VARCHAR(255) NOT NULL DEFAULT '',
    S07_ VARCHAR(255) NOT NULL DEFAULT '',
    S08_ VARCHAR(255) NOT NULL DEFAULT '',
    S09_ VARCHAR(255) NOT NULL DEFAULT '',
    S10_ VARCHAR(255) NOT NULL DEFAULT '',
    N1_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    N2_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    N3_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    N4_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    N5_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    D1_ DATETIME NULL,
    D2_ DATETIME NULL,
    KEY ix_s_kpi_data (CorpNo_, kpiId_)
);
-- Online payments of the users (充值记录查询)
CREATE TABLE IF NOT EXISTS paylog (
    UID_ INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    CorpNo_ VARCHAR(10) NOT NULL DEFAULT '',
    UserCode_ VARCHAR(20) NOT NULL DEFAULT '',
    Platform_ INT NOT NULL DEFAULT 0,
    TradeNo_ VARCHAR(40) NOT NULL DEFAULT '',
    Fee_ DECIMAL(18,4) NOT NULL DEFAULT 0,
    Status_ INT NOT NULL DEFAULT 0,
    MchId_ VARCHAR(40) NOT NULL DEFAULT '',
    TransactionId_ VARCHAR(64) NOT NULL DEFAULT '',
    OpenId_ VARCHAR(64) NOT NULL DEFAULT '',
    AppDate_ DATETIME NULL,
    KEY ix_paylog_date (AppDate_)
);
