package com.lantevel.connector;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int accent = 0x7f050019;

        public static int accent_light = 0x7f05001a;

        public static int background = 0x7f05001f;

        public static int black = 0x7f050024;

        public static int bottom_nav_color = 0x7f050025;

        public static int card_bg = 0x7f05002e;

        public static int danger = 0x7f05003e;

        public static int danger_light = 0x7f05003f;

        public static int divider = 0x7f05006a;

        public static int error = 0x7f05006b;

        public static int gradient_end = 0x7f050070;

        public static int gradient_start = 0x7f050071;

        public static int ic_launcher_background = 0x7f050074;

        public static int info = 0x7f050075;

        public static int info_light = 0x7f050076;

        public static int primary = 0x7f050304;

        public static int primary_dark = 0x7f050305;

        public static int primary_light = 0x7f050308;

        public static int purple_badge = 0x7f05030f;

        public static int purple_light = 0x7f050310;

        public static int success = 0x7f050317;

        public static int success_border = 0x7f050318;

        public static int success_light = 0x7f050319;

        public static int surface_alt = 0x7f05031a;

        public static int surface_card = 0x7f05031b;

        public static int surface_subtle = 0x7f05031c;

        public static int text_muted = 0x7f050323;

        public static int text_primary = 0x7f050324;

        public static int text_secondary = 0x7f050325;

        public static int warning = 0x7f050328;

        public static int warning_light = 0x7f050329;

        public static int white = 0x7f05032a;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_badge_danger = 0x7f070079;

        public static int bg_badge_info = 0x7f07007a;

        public static int bg_badge_primary = 0x7f07007b;

        public static int bg_badge_success = 0x7f07007c;

        public static int bg_badge_warning = 0x7f07007d;

        public static int bg_bottom_nav_indicator = 0x7f07007e;

        public static int bg_filter_btn_selected = 0x7f07007f;

        public static int bg_header_gradient = 0x7f070080;

        public static int bg_input_field = 0x7f070081;

        public static int bg_loading_dialog = 0x7f070082;

        public static int bg_logo = 0x7f070083;

        public static int bg_sheet_dialog = 0x7f070084;

        public static int bg_wallet_filter_container = 0x7f070085;

        public static int hoog_logo = 0x7f0700a8;

        public static int lantevel_logo = 0x7f0700a9;

        public static int ic_back = 0x7f0700ab;

        public static int ic_bolt = 0x7f0700ac;

        public static int ic_copy = 0x7f0700af;

        public static int ic_home = 0x7f0700b0;

        public static int ic_phone = 0x7f0700b9;

        public static int ic_plus = 0x7f0700ba;

        public static int ic_profile = 0x7f0700bb;

        public static int ic_search = 0x7f0700bc;

        public static int ic_share = 0x7f0700be;

        public static int ic_tax = 0x7f0700bf;

        public static int ic_wallet = 0x7f0700c0;

        public static int ic_whatsapp = 0x7f0700c1;
    }

    public static final class id {
        private id() {}

        public static int actvApplyClient = 0x7f080046;

        public static int bannersContainer = 0x7f08005a;

        public static int bottomNavigation = 0x7f080062;

        public static int btnApplyAddClient = 0x7f080067;

        public static int btnApplySubmit = 0x7f080068;

        public static int btnBack = 0x7f080069;

        public static int btnCardClaim = 0x7f08006a;

        public static int btnCardLink = 0x7f08006b;

        public static int btnCibilBack = 0x7f08006c;

        public static int btnCibilSubmit = 0x7f08006d;

        public static int btnCopyContainer = 0x7f08006e;

        public static int btnDownloadAgreement = 0x7f08006f;

        public static int btnDownloadInvoicePdf = 0x7f080070;

        public static int btnFilterAll = 0x7f080071;

        public static int btnFilterApply = 0x7f080072;

        public static int btnFilterClear = 0x7f080073;

        public static int btnFilterEarned = 0x7f080074;

        public static int btnFilterMain = 0x7f080075;

        public static int btnLogin = 0x7f080076;

        public static int btnOrdersBack = 0x7f080077;

        public static int btnPayProceed = 0x7f080078;

        public static int btnPpsActionRequired = 0x7f080079;

        public static int btnPpsApplyFilter = 0x7f08007a;

        public static int btnPpsBack = 0x7f08007b;

        public static int btnPpsOrderHistory = 0x7f08007c;

        public static int btnPpsResetFilter = 0x7f08007d;

        public static int btnPpsSubmitApply = 0x7f08007e;

        public static int btnProfileLogout = 0x7f08007f;

        public static int btnQuickCibil = 0x7f080080;

        public static int btnQuickHelp = 0x7f080081;

        public static int btnQuickLoan = 0x7f080082;

        public static int btnQuickPps = 0x7f080083;

        public static int btnQuickTax = 0x7f080084;

        public static int btnQuickWebinars = 0x7f080085;

        public static int btnRmCall = 0x7f080086;

        public static int btnRmWhatsapp = 0x7f080087;

        public static int btnSaveToGallery = 0x7f080088;

        public static int btnShareBanner = 0x7f080089;

        public static int btnSubmitLayout = 0x7f08008a;

        public static int btnTaxTabPpsPanel = 0x7f08008b;

        public static int btnWaContainer = 0x7f08008c;

        public static int btnWalletAddDeposit = 0x7f08008d;

        public static int btnWalletInstantAdd = 0x7f08008e;

        public static int btnWalletRequestWithdraw = 0x7f08008f;

        public static int btnWebBack = 0x7f080090;

        public static int cardGovtFee = 0x7f080095;

        public static int cardHomeBanners = 0x7f080096;

        public static int cardLogin = 0x7f080097;

        public static int cardProfileAgreement = 0x7f080098;

        public static int cardProfileCoupons = 0x7f080099;

        public static int cardProfileDetails = 0x7f08009a;

        public static int cardProfilePromotions = 0x7f08009b;

        public static int cardProfileSubscriptionInvoice = 0x7f08009c;

        public static int categoryContainer = 0x7f08009e;

        public static int cbRememberMe = 0x7f08009f;

        public static int cibilHistoryContainer = 0x7f0800ab;

        public static int contentFrame = 0x7f0800b8;

        public static int couponContainer = 0x7f0800bf;

        public static int docUploadContainer = 0x7f0800da;

        public static int etApplyAadhar = 0x7f0800f0;

        public static int etApplyEmail = 0x7f0800f1;

        public static int etApplyGst = 0x7f0800f2;

        public static int etApplyMobile = 0x7f0800f3;

        public static int etApplyPan = 0x7f0800f4;

        public static int etCibilMobile = 0x7f0800f5;

        public static int etCibilName = 0x7f0800f6;

        public static int etCibilPan = 0x7f0800f7;

        public static int etEmail = 0x7f0800f8;

        public static int etFilterApplicant = 0x7f0800f9;

        public static int etFilterExtended = 0x7f0800fa;

        public static int etFilterLeadId = 0x7f0800fb;

        public static int etFilterOrderId = 0x7f0800fc;

        public static int etPassword = 0x7f0800fd;

        public static int etPayAmount = 0x7f0800fe;

        public static int etPpsAddress = 0x7f0800ff;

        public static int etPpsCompany = 0x7f080100;

        public static int etPpsCustomerMobile = 0x7f080101;

        public static int etPpsCustomerPan = 0x7f080102;

        public static int etPpsDob = 0x7f080103;

        public static int etPpsEmail = 0x7f080104;

        public static int etPpsFirstName = 0x7f080105;

        public static int etPpsLastName = 0x7f080106;

        public static int etPpsLoanAmount = 0x7f080107;

        public static int etPpsOtp = 0x7f080108;

        public static int etPpsPincode = 0x7f080109;

        public static int etPpsSalary = 0x7f08010a;

        public static int etSearchCibilHistory = 0x7f08010b;

        public static int etSearchPps = 0x7f08010c;

        public static int etSearchTaxServices = 0x7f08010d;

        public static int formLayout = 0x7f08011f;

        public static int headerBackground = 0x7f08012b;

        public static int headerBg = 0x7f08012c;

        public static int headerToolbar = 0x7f08012d;

        public static int homeHeaderBg = 0x7f080132;

        public static int hsvPpsTabs = 0x7f080135;

        public static int invoiceItemsContainer = 0x7f080142;

        public static int invoicePaymentsContainer = 0x7f080143;

        public static int ivApplyProductLogo = 0x7f080147;

        public static int ivBaseBanner = 0x7f080148;

        public static int ivCardCopyLink = 0x7f080149;

        public static int ivCardWhatsapp = 0x7f08014a;

        public static int ivFilterToggleArrow = 0x7f08014b;

        public static int ivOverlayLogo = 0x7f08014c;

        public static int ivProfileUserAvatar = 0x7f08014d;

        public static int ivStatusIcon = 0x7f08014e;

        public static int ivUserAvatar = 0x7f08014f;

        public static int layoutBannerCanvas = 0x7f080154;

        public static int layoutBannersEmpty = 0x7f080155;

        public static int layoutCardTimelineContainer = 0x7f080156;

        public static int layoutCardTimelineSteps = 0x7f080157;

        public static int layoutCibilCheckForm = 0x7f080158;

        public static int layoutCibilEmpty = 0x7f080159;

        public static int layoutCibilHistory = 0x7f08015a;

        public static int layoutCouponEmpty = 0x7f08015b;

        public static int layoutFilterFields = 0x7f08015c;

        public static int layoutFilterToggle = 0x7f08015d;

        public static int layoutOrdersEmpty = 0x7f08015e;

        public static int layoutPpsEmpty = 0x7f08015f;

        public static int layoutPpsFilterCard = 0x7f080160;

        public static int layoutPpsFullForm = 0x7f080161;

        public static int layoutPpsLoanAmount = 0x7f080162;

        public static int layoutPpsOtp = 0x7f080163;

        public static int layoutPpsProductDetails = 0x7f080164;

        public static int layoutPromEmpty = 0x7f080165;

        public static int llActions = 0x7f08016f;

        public static int llHeader = 0x7f080170;

        public static int loadingOverlay = 0x7f080171;

        public static int nav_home = 0x7f0801ae;

        public static int nav_profile = 0x7f0801af;

        public static int nav_taxation = 0x7f0801b0;

        public static int nav_wallet = 0x7f0801b1;

        public static int ordersListContainer = 0x7f0801d5;

        public static int pbAgreementLoading = 0x7f0801e2;

        public static int pbBannersLoading = 0x7f0801e3;

        public static int pbCanvasLoading = 0x7f0801e4;

        public static int pbCibilCenter = 0x7f0801e5;

        public static int pbCibilHeader = 0x7f0801e6;

        public static int pbCouponLoading = 0x7f0801e7;

        public static int pbInvoiceLoading = 0x7f0801e8;

        public static int pbLoading = 0x7f0801e9;

        public static int pbOrdersCenter = 0x7f0801ea;

        public static int pbOrdersHeader = 0x7f0801eb;

        public static int pbPpsApplyLoading = 0x7f0801ec;

        public static int pbPpsCenter = 0x7f0801ed;

        public static int pbPpsHeader = 0x7f0801ee;

        public static int pbProfileLoading = 0x7f0801ef;

        public static int pbPromLoading = 0x7f0801f0;

        public static int pbTaxLoading = 0x7f0801f1;

        public static int pbWalletLoading = 0x7f0801f2;

        public static int pbWebLoading = 0x7f0801f3;

        public static int ppsContentContainer = 0x7f0801f9;

        public static int rlOverlayBlock = 0x7f080206;

        public static int spFilterCategory = 0x7f08022f;

        public static int spFilterStatus = 0x7f080230;

        public static int spGovtFee = 0x7f080231;

        public static int spPpsCategoryType = 0x7f080232;

        public static int spPpsGender = 0x7f080233;

        public static int spPpsOccupation = 0x7f080234;

        public static int spinnerCibilType = 0x7f080237;

        public static int spinnerFilterCategory = 0x7f080238;

        public static int spinnerFilterLeadStatus = 0x7f080239;

        public static int spinnerFilterOrderStatus = 0x7f08023a;

        public static int tabBtnActionReq = 0x7f080250;

        public static int tabBtnHistory = 0x7f080251;

        public static int tabCibilCheck = 0x7f080252;

        public static int tabCibilHistory = 0x7f080253;

        public static int tabHome = 0x7f080254;

        public static int tabPpsActionReq = 0x7f080256;

        public static int tabPpsApply = 0x7f080257;

        public static int tabPpsHistory = 0x7f080258;

        public static int tabPpsInProcess = 0x7f080259;

        public static int tabPpsVideo = 0x7f08025a;

        public static int tabProfile = 0x7f08025b;

        public static int tabTaxation = 0x7f08025c;

        public static int tabWallet = 0x7f08025d;

        public static int taxServicesContainer = 0x7f08026b;

        public static int tilApplyClient = 0x7f08027c;

        public static int tilEmail = 0x7f08027d;

        public static int tilPassword = 0x7f08027e;

        public static int titleContainer = 0x7f080281;

        public static int tvAccountName = 0x7f080290;

        public static int tvAccountNumber = 0x7f080291;

        public static int tvAccountStatus = 0x7f080292;

        public static int tvAccountType = 0x7f080293;

        public static int tvActivePlan = 0x7f080294;

        public static int tvAgreementSignedDate = 0x7f080295;

        public static int tvAgreementStatus = 0x7f080296;

        public static int tvAmtVal = 0x7f080297;

        public static int tvApplyBasePrice = 0x7f080298;

        public static int tvApplyDialogCommission = 0x7f080299;

        public static int tvApplyDialogTitle = 0x7f08029a;

        public static int tvApplyProductName = 0x7f08029b;

        public static int tvApplyProductSubtitle = 0x7f08029c;

        public static int tvApplyTotalPrice = 0x7f08029d;

        public static int tvBankName = 0x7f08029e;

        public static int tvCardConnector = 0x7f08029f;

        public static int tvCardCustCategory = 0x7f0802a0;

        public static int tvCardCustDob = 0x7f0802a1;

        public static int tvCardCustEmail = 0x7f0802a2;

        public static int tvCardCustGender = 0x7f0802a3;

        public static int tvCardCustItr = 0x7f0802a4;

        public static int tvCardCustName = 0x7f0802a5;

        public static int tvCardCustPan = 0x7f0802a6;

        public static int tvCardCustSalary = 0x7f0802a7;

        public static int tvCardDate = 0x7f0802a8;

        public static int tvCardLeadId = 0x7f0802a9;

        public static int tvCardProdCategory = 0x7f0802aa;

        public static int tvCardProdName = 0x7f0802ab;

        public static int tvCardRemarks = 0x7f0802ac;

        public static int tvCardStatusBadge = 0x7f0802ad;

        public static int tvCategoryTitle = 0x7f0802ae;

        public static int tvCibilEmptySubtitle = 0x7f0802af;

        public static int tvCibilEmptyTitle = 0x7f0802b0;

        public static int tvCibilPrice = 0x7f0802b1;

        public static int tvConnectorId = 0x7f0802b2;

        public static int tvCouponEmptyTitle = 0x7f0802b3;

        public static int tvEmptySubtitle = 0x7f0802b4;

        public static int tvEmptyTitle = 0x7f0802b5;

        public static int tvFeeVal = 0x7f0802b6;

        public static int tvForgotPassword = 0x7f0802b7;

        public static int tvGstNumber = 0x7f0802b8;

        public static int tvGstType = 0x7f0802b9;

        public static int tvGstVal = 0x7f0802ba;

        public static int tvHeaderTitle = 0x7f0802bb;

        public static int tvHomeInsurancePolicy = 0x7f0802bc;

        public static int tvHomeLoanDisbursed = 0x7f0802bd;

        public static int tvHomeLoanSoftApproval = 0x7f0802be;

        public static int tvHomeMudraTotalOrder = 0x7f0802bf;

        public static int tvHomeRocTotalOrder = 0x7f0802c0;

        public static int tvHomeTaxationTotalOrder = 0x7f0802c1;

        public static int tvIfscCode = 0x7f0802c2;

        public static int tvInvoiceDate = 0x7f0802c3;

        public static int tvInvoiceExpiry = 0x7f0802c4;

        public static int tvInvoiceId = 0x7f0802c5;

        public static int tvInvoicePaid = 0x7f0802c6;

        public static int tvInvoiceSubtotal = 0x7f0802c7;

        public static int tvOverlayAddress = 0x7f0802c8;

        public static int tvOverlayEmail = 0x7f0802c9;

        public static int tvOverlayPartnerName = 0x7f0802ca;

        public static int tvOverlayPhone = 0x7f0802cb;

        public static int tvOverlayRole = 0x7f0802cc;

        public static int tvOverlayWebsite = 0x7f0802cd;

        public static int tvPpsEmptySubtitle = 0x7f0802ce;

        public static int tvPpsEmptyTitle = 0x7f0802cf;

        public static int tvPpsFeaturesText = 0x7f0802d0;

        public static int tvProfileAadhar = 0x7f0802d1;

        public static int tvProfileAddress = 0x7f0802d2;

        public static int tvProfileCity = 0x7f0802d3;

        public static int tvProfileDesignationVal = 0x7f0802d4;

        public static int tvProfileEmail = 0x7f0802d5;

        public static int tvProfileJoinedVal = 0x7f0802d6;

        public static int tvProfileMobile = 0x7f0802d7;

        public static int tvProfileName = 0x7f0802d8;

        public static int tvProfileNameVal = 0x7f0802d9;

        public static int tvProfilePan = 0x7f0802da;

        public static int tvProfilePincode = 0x7f0802db;

        public static int tvProfileRmNameVal = 0x7f0802dc;

        public static int tvProfileState = 0x7f0802dd;

        public static int tvProfileWhatsapp = 0x7f0802de;

        public static int tvResAddress = 0x7f0802df;

        public static int tvResCity = 0x7f0802e0;

        public static int tvResPincode = 0x7f0802e1;

        public static int tvResState = 0x7f0802e2;

        public static int tvTotalVal = 0x7f0802e3;

        public static int tvWalletEarnedVal = 0x7f0802e4;

        public static int tvWalletMainVal = 0x7f0802e5;

        public static int tvWebTitle = 0x7f0802e6;

        public static int tvWelcomeDesignation = 0x7f0802e7;

        public static int tvWelcomeName = 0x7f0802e8;

        public static int viewFlipperBanners = 0x7f0802ef;

        public static int walletTransactionsContainer = 0x7f0802f8;

        public static int webViewAction = 0x7f0802f9;
    }

    public static final class layout {
        private layout() {}

        public static int activity_agreement = 0x7f0b001c;

        public static int activity_apply = 0x7f0b001d;

        public static int activity_banner_view = 0x7f0b001e;

        public static int activity_banners_list = 0x7f0b001f;

        public static int activity_cibil = 0x7f0b0020;

        public static int activity_coupons = 0x7f0b0021;

        public static int activity_dashboard = 0x7f0b0022;

        public static int activity_invoice_details = 0x7f0b0023;

        public static int activity_login = 0x7f0b0024;

        public static int activity_orders = 0x7f0b0025;

        public static int activity_pps_panel = 0x7f0b0026;

        public static int activity_profile_details = 0x7f0b0027;

        public static int activity_promotions = 0x7f0b0028;

        public static int activity_web_action = 0x7f0b0029;

        public static int dialog_instant_pay = 0x7f0b003a;

        public static int dialog_pps_apply = 0x7f0b003b;

        public static int item_pps_application_card = 0x7f0b003c;
    }

    public static final class menu {
        private menu() {}

        public static int bottom_nav_menu = 0x7f0d0000;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;

        public static int ic_launcher_foreground = 0x7f0e0001;

        public static int ic_launcher_round = 0x7f0e0002;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f11001c;

        public static int btn_login = 0x7f110024;

        public static int btn_logout = 0x7f110025;

        public static int dashboard_title = 0x7f11003c;

        public static int earned_wallet_label = 0x7f11003d;

        public static int email_hint = 0x7f11003e;

        public static int email_label = 0x7f11003f;

        public static int error_empty_email = 0x7f110041;

        public static int error_empty_password = 0x7f110042;

        public static int error_invalid_email = 0x7f110044;

        public static int gcm_defaultSenderId = 0x7f110049;

        public static int google_api_key = 0x7f11004a;

        public static int google_app_id = 0x7f11004b;

        public static int google_crash_reporting_api_key = 0x7f11004c;

        public static int google_storage_bucket = 0x7f11004d;

        public static int logging_in = 0x7f110051;

        public static int login_subtitle = 0x7f110052;

        public static int login_title = 0x7f110053;

        public static int main_wallet_label = 0x7f110064;

        public static int mobile_label = 0x7f11007b;

        public static int password_hint = 0x7f1100ba;

        public static int project_id = 0x7f1100c0;

        public static int user_id_label = 0x7f1100c8;
    }

    public static final class style {
        private style() {}

        public static int Theme_LantevelConnector = 0x7f120227;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 0x7f140000;
    }
}
