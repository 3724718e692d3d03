package com.garderen.dexworkspace;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int black = 0x7f050021;
        public static int dex_accent = 0x7f050056;
        public static int dex_bg_bottom = 0x7f050057;
        public static int dex_bg_top = 0x7f050058;
        public static int dex_card_bg = 0x7f050059;
        public static int dex_card_border = 0x7f05005a;
        public static int dex_card_launch = 0x7f05005b;
        public static int dex_console_bg = 0x7f05005c;
        public static int dex_delete = 0x7f05005d;
        public static int dex_dock_bg = 0x7f05005e;
        public static int dex_dock_border = 0x7f05005f;
        public static int dex_primary = 0x7f050060;
        public static int dex_primary_dark = 0x7f050061;
        public static int dex_primary_light = 0x7f050062;
        public static int dex_status_connected = 0x7f050063;
        public static int dex_status_disconnected = 0x7f050064;
        public static int dex_surface = 0x7f050065;
        public static int dex_text_hint = 0x7f050066;
        public static int dex_text_primary = 0x7f050067;
        public static int dex_text_secondary = 0x7f050068;
        public static int white = 0x7f05031b;
    }

    public static final class drawable {
        private drawable() {}
        public static int bg_app_item = 0x7f07007f;
        public static int bg_btn_accessibility = 0x7f070080;
        public static int bg_btn_launch = 0x7f070081;
        public static int bg_card = 0x7f070082;
        public static int bg_danger_zone = 0x7f070083;
        public static int bg_dock = 0x7f070084;
        public static int bg_gradient = 0x7f070085;
        public static int bg_icon_circle = 0x7f070086;
        public static int bg_input = 0x7f070087;
        public static int bg_profile_card = 0x7f070088;
        public static int bg_status_connected = 0x7f070089;
        public static int bg_status_disconnected = 0x7f07008a;
        public static int ic_launcher_background = 0x7f0700a2;
        public static int ic_launcher_foreground = 0x7f0700a3;
        public static int shape_dot = 0x7f0700f5;
    }

    public static final class id {
        private id() {}
        public static int btnAccessibility = 0x7f08005f;
        public static int btnActivate = 0x7f080060;
        public static int btnBack = 0x7f080061;
        public static int btnBatteryStatus = 0x7f080062;
        public static int btnBuyPro = 0x7f080063;
        public static int btnCapture = 0x7f080064;
        public static int btnClearAll = 0x7f080065;
        public static int btnDeactivate = 0x7f080066;
        public static int btnDelete = 0x7f080067;
        public static int btnEdit = 0x7f080068;
        public static int btnEnterKey = 0x7f080069;
        public static int btnExportAll = 0x7f08006a;
        public static int btnExportImport = 0x7f08006b;
        public static int btnExportProfile = 0x7f08006c;
        public static int btnHibernationStatus = 0x7f08006d;
        public static int btnHideConsole = 0x7f08006e;
        public static int btnIconPicker = 0x7f08006f;
        public static int btnImport = 0x7f080070;
        public static int btnImportLayout = 0x7f080071;
        public static int btnLaunch = 0x7f080072;
        public static int btnLicense = 0x7f080073;
        public static int btnNotNow = 0x7f080074;
        public static int btnPin = 0x7f080075;
        public static int btnRemoveApp = 0x7f080076;
        public static int btnSave = 0x7f080077;
        public static int btnSaveToStorage = 0x7f080078;
        public static int btnToggleLog = 0x7f080079;
        public static int etEmail = 0x7f0800c3;
        public static int etKey = 0x7f0800c4;
        public static int etName = 0x7f0800c5;
        public static int fabAdd = 0x7f0800c9;
        public static int fabAddEmpty = 0x7f0800ca;
        public static int layoutConsole = 0x7f0800fd;
        public static int layoutDanger = 0x7f0800fe;
        public static int layoutEmpty = 0x7f0800ff;
        public static int layoutHeaderInfo = 0x7f080100;
        public static int layoutKeepAlive = 0x7f080101;
        public static int layoutProInfo = 0x7f080102;
        public static int layoutStatus = 0x7f080103;
        public static int layoutWorkspaceHeader = 0x7f080104;
        public static int progressBar = 0x7f08017a;
        public static int rbMerge = 0x7f08017f;
        public static int rbReplace = 0x7f080180;
        public static int rgImportMode = 0x7f080184;
        public static int rvApps = 0x7f08018c;
        public static int rvPreview = 0x7f08018d;
        public static int rvWorkspaces = 0x7f08018e;
        public static int statusDot = 0x7f0801c2;
        public static int svConsole = 0x7f0801c7;
        public static int tvAccessStuckHint = 0x7f0801fd;
        public static int tvAppCount = 0x7f0801fe;
        public static int tvAppIcon = 0x7f0801ff;
        public static int tvAppLayout = 0x7f080200;
        public static int tvAppName = 0x7f080201;
        public static int tvApps = 0x7f080202;
        public static int tvBatteryStatus = 0x7f080203;
        public static int tvConsole = 0x7f080204;
        public static int tvExportAllSub = 0x7f080205;
        public static int tvHibernationStatus = 0x7f080206;
        public static int tvIcon = 0x7f080207;
        public static int tvImportSub = 0x7f080208;
        public static int tvImportTitle = 0x7f080209;
        public static int tvLicenseBadge = 0x7f08020a;
        public static int tvLicenseSubtitle = 0x7f08020b;
        public static int tvLicenseTitle = 0x7f08020c;
        public static int tvName = 0x7f08020d;
        public static int tvPreviewApps = 0x7f08020e;
        public static int tvPreviewIcon = 0x7f08020f;
        public static int tvPreviewName = 0x7f080210;
        public static int tvProStatus = 0x7f080211;
        public static int tvSaveStorageSub = 0x7f080212;
        public static int tvStatus = 0x7f080213;
        public static int tvTitle = 0x7f080214;
        public static int tvUpgradeDescription = 0x7f080215;
        public static int tvUpgradeTitle = 0x7f080216;
        public static int tvUsageInfo = 0x7f080217;
        public static int tvVersion = 0x7f080218;
        public static int tvWorkspaceCount = 0x7f080219;
    }

    public static final class layout {
        private layout() {}
        public static int activity_license = 0x7f0b001c;
        public static int activity_main = 0x7f0b001d;
        public static int activity_workspace_detail = 0x7f0b001e;
        public static int bottom_sheet_export = 0x7f0b001f;
        public static int dialog_import_preview = 0x7f0b0030;
        public static int dialog_upgrade = 0x7f0b0031;
        public static int item_app_config = 0x7f0b0034;
        public static int item_import_preview = 0x7f0b0035;
        public static int item_workspace = 0x7f0b0036;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }

    public static final class string {
        private string() {}
        public static int accessibility_rationale_message = 0x7f0f001b;
        public static int accessibility_rationale_title = 0x7f0f001c;
        public static int accessibility_service_description = 0x7f0f001d;
        public static int accessibility_stuck_hint = 0x7f0f001e;
        public static int app_name = 0x7f0f0022;
        public static int battery_optimization_message = 0x7f0f0024;
        public static int battery_optimization_title = 0x7f0f0025;
        public static int hibernation_message = 0x7f0f0041;
        public static int hibernation_title = 0x7f0f0042;
        public static int installing_update_message = 0x7f0f0047;
        public static int installing_update_title = 0x7f0f0048;
        public static int update_install_rationale_message = 0x7f0f010a;
        public static int update_install_rationale_title = 0x7f0f010b;
    }

    public static final class style {
        private style() {}
        public static int BottomSheetDialog_DexWorkspace = 0x7f10011f;
        public static int DexWorkspace_Card = 0x7f100123;
        public static int Theme_DexWorkspace = 0x7f10022d;
        public static int Widget_DexWorkspace_BottomSheet = 0x7f100343;
        public static int Widget_DexWorkspace_Button = 0x7f100344;
        public static int Widget_DexWorkspace_Button_Danger = 0x7f100345;
        public static int Widget_DexWorkspace_Button_Outline = 0x7f100346;
        public static int Widget_DexWorkspace_FAB = 0x7f100347;
    }

    public static final class xml {
        private xml() {}
        public static int accessibility_service_config = 0x7f120000;
        public static int backup_rules = 0x7f120001;
        public static int data_extraction_rules = 0x7f120002;
        public static int file_provider_paths = 0x7f120003;
        public static int network_security_config = 0x7f120004;
    }
}
