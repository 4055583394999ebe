package pl.evtatro.mobile;

public final class R {
  private R() {}

  public static final class color {
    public static int background = 2131034141;
    public static int bottom_nav_color = 2131034146;
    public static int card_background = 2131034157;
    public static int chat_private = 2131034162;
    public static int danger = 2131034174;
    public static int divider = 2131034217;
    public static int fire_confirmed = 2131034220;
    public static int fire_suspicion = 2131034221;
    public static int info = 2131034226;
    public static int input_background = 2131034227;
    public static int on_background = 2131034881;
    public static int on_primary = 2131034882;
    public static int on_surface = 2131034883;
    public static int on_surface_variant = 2131034884;
    public static int primary = 2131034885;
    public static int primary_dark = 2131034886;
    public static int surface = 2131034901;
    public static int surface_variant = 2131034902;
    public static int text_secondary = 2131034909;
    public static int warning = 2131034912;

    private color() {}
  }

  public static final class drawable {
    public static int bg_blue_border = 2131165305;
    public static int bg_bubble_mine = 2131165306;
    public static int bg_bubble_other = 2131165307;
    public static int bg_bubble_private_mine = 2131165308;
    public static int bg_bubble_private_other = 2131165309;
    public static int bg_fire_confirmed = 2131165310;
    public static int bg_fire_suspicion = 2131165311;
    public static int bg_input = 2131165312;
    public static int bg_layer_panel = 2131165313;
    public static int bg_layers_button = 2131165314;
    public static int bg_login_box = 2131165315;
    public static int bg_lot_active = 2131165316;
    public static int bg_lot_idle = 2131165317;
    public static int bg_map_rounded = 2131165318;
    public static int bg_send_button = 2131165319;
    public static int ic_chat = 2131165364;
    public static int ic_duty = 2131165367;
    public static int ic_fire = 2131165368;
    public static int ic_flight = 2131165369;
    public static int ic_launcher_background = 2131165371;
    public static int ic_launcher_foreground = 2131165372;
    public static int ic_layers_lines = 2131165373;
    public static int ic_map = 2131165377;
    public static int ic_patrol = 2131165386;
    public static int ic_tree = 2131165388;
    public static int ic_triangle_down = 2131165389;
    public static int logo_ognia = 2131165390;

    private drawable() {}
  }

  public static final class id {
    public static int actvReceiver = 2131230790;
    public static int btnAdd = 2131230822;
    public static int btnAddCompany = 2131230823;
    public static int btnAddUser = 2131230824;
    public static int btnBdl = 2131230825;
    public static int btnChangePassword = 2131230826;
    public static int btnConfirm = 2131230827;
    public static int btnDelete = 2131230828;
    public static int btnDuty = 2131230829;
    public static int btnEdit = 2131230830;
    public static int btnExportExcel = 2131230831;
    public static int btnFitBounds = 2131230832;
    public static int btnGetLocation = 2131230833;
    public static int btnLayers = 2131230834;
    public static int btnLogin = 2131230835;
    public static int btnLot = 2131230836;
    public static int btnMap = 2131230837;
    public static int btnMyLocation = 2131230838;
    public static int btnPatrol = 2131230839;
    public static int btnPopupBdl = 2131230840;
    public static int btnPopupClose = 2131230841;
    public static int btnPopupCopy = 2131230842;
    public static int btnReportFire = 2131230843;
    public static int btnReportFireConfirmed = 2131230844;
    public static int btnResolve = 2131230845;
    public static int btnSave = 2131230846;
    public static int btnSearch = 2131230847;
    public static int btnSearchClear = 2131230848;
    public static int btnSend = 2131230849;
    public static int btnShare = 2131230850;
    public static int btnShowOnMap = 2131230851;
    public static int btnShowOnMapCoords = 2131230852;
    public static int btnSubmit = 2131230853;
    public static int btnSubmitConfirmed = 2131230854;
    public static int btnToggleAdmins = 2131230855;
    public static int btnToggleCompanies = 2131230856;
    public static int btnToggleDyrektorzy = 2131230857;
    public static int btnToggleDyzurni = 2131230858;
    public static int btnToggleKoordynatorzy = 2131230859;
    public static int btnToggleNadlesniczowie = 2131230860;
    public static int btnTogglePatrolujacy = 2131230861;
    public static int btnTogglePiloci = 2131230862;
    public static int btnTrail = 2131230863;
    public static int btnTypeDyzury = 2131230864;
    public static int btnTypeDziennik = 2131230865;
    public static int btnTypeLoty = 2131230866;
    public static int btnTypePatrole = 2131230867;
    public static int btnTypePozary = 2131230868;
    public static int cbDojazdy = 2131230879;
    public static int cbNadlesnictwa = 2131230880;
    public static int cbOrto = 2131230881;
    public static int cbTurystyczna = 2131230882;
    public static int cbWydzielenia = 2131230883;
    public static int cbZagrozenie = 2131230884;
    public static int colConfirmed = 2131230902;
    public static int colPatrols = 2131230903;
    public static int colPilots = 2131230904;
    public static int colShared = 2131230905;
    public static int colSuspicion = 2131230906;
    public static int companiesContent = 2131230908;
    public static int companiesList = 2131230909;
    public static int companiesSection = 2131230910;
    public static int etAdresLesny = 2131230970;
    public static int etConfirmPassword = 2131230971;
    public static int etCoords = 2131230972;
    public static int etCurrentPassword = 2131230973;
    public static int etDate = 2131230974;
    public static int etDateFrom = 2131230975;
    public static int etDateTo = 2131230976;
    public static int etEmail = 2131230977;
    public static int etFirstName = 2131230978;
    public static int etForwardedInfo = 2131230979;
    public static int etForwardedTime = 2131230980;
    public static int etLastName = 2131230981;
    public static int etLesnictwo = 2131230982;
    public static int etLogin = 2131230983;
    public static int etMessage = 2131230984;
    public static int etNewCompanyName = 2131230985;
    public static int etNewPassword = 2131230986;
    public static int etPassword = 2131230987;
    public static int etPhone = 2131230988;
    public static int etPlaceSearch = 2131230989;
    public static int etReceivedInfo = 2131230990;
    public static int etReceivedTime = 2131230991;
    public static int inputBar = 2131231038;
    public static int layerPanel = 2131231047;
    public static int layoutAddForm = 2131231049;
    public static int layoutDateFilter = 2131231050;
    public static int layoutExport = 2131231051;
    public static int layoutFilters = 2131231052;
    public static int layoutFireReport = 2131231053;
    public static int layoutRdlpParent = 2131231054;
    public static int layoutTableHeader = 2131231055;
    public static int llActions = 2131231065;
    public static int llBubble = 2131231066;
    public static int llCompanies = 2131231067;
    public static int llFireActions = 2131231068;
    public static int llFireActions2 = 2131231069;
    public static int llFireCardRoot = 2131231070;
    public static int llFireDanger = 2131231071;
    public static int llFireDangerWrapper = 2131231072;
    public static int llFires = 2131231073;
    public static int llLocationRow = 2131231074;
    public static int llMessage = 2131231075;
    public static int llPilotCompanies = 2131231076;
    public static int llSharedFires = 2131231077;
    public static int llUsers = 2131231078;
    public static int lvSearchResults = 2131231081;
    public static int mapContainer = 2131231083;
    public static int mapView = 2131231084;
    public static int menu_change_password = 2131231110;
    public static int menu_dziennik = 2131231111;
    public static int menu_historia = 2131231112;
    public static int menu_instrukcja = 2131231113;
    public static int menu_logout = 2131231114;
    public static int menu_update = 2131231115;
    public static int menu_users = 2131231116;
    public static int navCzat = 2131231151;
    public static int navDivider = 2131231152;
    public static int navDyzury = 2131231153;
    public static int navHostFragment = 2131231154;
    public static int navLogo = 2131231155;
    public static int navMapa = 2131231156;
    public static int navPatrole = 2131231157;
    public static int navPiloci = 2131231158;
    public static int nav_change_password = 2131231159;
    public static int nav_czat = 2131231161;
    public static int nav_dyzury = 2131231162;
    public static int nav_dziennik = 2131231163;
    public static int nav_graph = 2131231164;
    public static int nav_historia = 2131231165;
    public static int nav_instrukcja = 2131231167;
    public static int nav_mapa = 2131231168;
    public static int nav_patrole = 2131231169;
    public static int nav_piloci = 2131231170;
    public static int nav_user_edit = 2131231171;
    public static int nav_users = 2131231172;
    public static int panelInfo = 2131231212;
    public static int progressBar = 2131231228;
    public static int rvAdmins = 2131231243;
    public static int rvDyrektorzy = 2131231244;
    public static int rvDyzurni = 2131231245;
    public static int rvDziennik = 2131231246;
    public static int rvHistoria = 2131231247;
    public static int rvKoordynatorzy = 2131231248;
    public static int rvMessages = 2131231249;
    public static int rvNadlesniczowie = 2131231250;
    public static int rvPatrolujacy = 2131231251;
    public static int rvPiloci = 2131231252;
    public static int searchContainer = 2131231263;
    public static int spinnerCompany = 2131231296;
    public static int spinnerCompanyType = 2131231297;
    public static int spinnerFunction = 2131231298;
    public static int spinnerGpsInterval = 2131231299;
    public static int spinnerRdlp = 2131231300;
    public static int spinnerRdlpParent = 2131231301;
    public static int spinnerRole = 2131231302;
    public static int spinnerUser = 2131231303;
    public static int swipeRefresh = 2131231325;
    public static int tilLogin = 2131231356;
    public static int tilPassword = 2131231357;
    public static int toolbar = 2131231363;
    public static int topNavBar = 2131231365;
    public static int tvCompany = 2131231376;
    public static int tvCompanyName = 2131231377;
    public static int tvConfirmedHeader = 2131231378;
    public static int tvContent = 2131231379;
    public static int tvDate = 2131231380;
    public static int tvDetail = 2131231381;
    public static int tvDialogTitle = 2131231382;
    public static int tvDuration = 2131231383;
    public static int tvEmpty = 2131231384;
    public static int tvError = 2131231385;
    public static int tvFireDangerToggle = 2131231386;
    public static int tvFireLocation = 2131231387;
    public static int tvFireTime = 2131231388;
    public static int tvFireType = 2131231389;
    public static int tvFireUser = 2131231390;
    public static int tvFiresHeader = 2131231391;
    public static int tvForwardedInfo = 2131231392;
    public static int tvForwardedTime = 2131231393;
    public static int tvLogin = 2131231394;
    public static int tvName = 2131231395;
    public static int tvPatrolsHeader = 2131231396;
    public static int tvPilotsHeader = 2131231397;
    public static int tvPopupContent = 2131231398;
    public static int tvPopupTitle = 2131231399;
    public static int tvPrompt = 2131231400;
    public static int tvRdlpLabel = 2131231401;
    public static int tvReceivedInfo = 2131231402;
    public static int tvReceivedTime = 2131231403;
    public static int tvRole = 2131231404;
    public static int tvSender = 2131231405;
    public static int tvSharedFiresHeader = 2131231406;
    public static int tvSharedHeader = 2131231407;
    public static int tvStatus = 2131231408;
    public static int tvSubtitle = 2131231409;
    public static int tvSuspicionHeader = 2131231410;
    public static int tvTime = 2131231411;
    public static int tvTitle = 2131231412;

    private id() {}
  }

  public static final class layout {
    public static int activity_login = 2131427356;
    public static int activity_main = 2131427357;
    public static int dialog_fire_report = 2131427375;
    public static int fragment_change_password = 2131427376;
    public static int fragment_czat = 2131427377;
    public static int fragment_dyzury = 2131427378;
    public static int fragment_dziennik = 2131427379;
    public static int fragment_historia = 2131427380;
    public static int fragment_mapa = 2131427381;
    public static int fragment_patrole = 2131427382;
    public static int fragment_piloci = 2131427383;
    public static int fragment_user_edit = 2131427384;
    public static int fragment_users = 2131427385;
    public static int item_chat_message = 2131427388;
    public static int item_company_card = 2131427389;
    public static int item_dziennik = 2131427390;
    public static int item_fire_card = 2131427391;
    public static int item_historia = 2131427392;
    public static int item_user = 2131427393;
    public static int popup_map_info = 2131427451;

    private layout() {}
  }

  public static final class menu {
    public static int bottom_nav_menu = 2131558400;
    public static int toolbar_menu = 2131558401;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;

    private mipmap() {}
  }

  public static final class navigation {
    public static int nav_graph = 2131689472;

    private navigation() {}
  }

  public static final class raw {
    public static int beep1 = 2131820544;
    public static int beep2 = 2131820545;
    public static int beep3 = 2131820546;

    private raw() {}
  }

  public static final class string {
    public static int adres_lesny = 2131886109;
    public static int aktywne_patrole = 2131886110;
    public static int anuluj = 2131886112;
    public static int app_name = 2131886113;
    public static int brak_danych = 2131886124;
    public static int dodaj = 2131886167;
    public static int dziennik = 2131886168;
    public static int edytuj = 2131886169;
    public static int error_network = 2131886172;
    public static int historia = 2131886191;
    public static int lesnictwo = 2131886194;
    public static int loading = 2131886195;
    public static int login = 2131886196;
    public static int login_hint = 2131886197;
    public static int lot_aktywny = 2131886198;
    public static int nav_czat = 2131886307;
    public static int nav_dyzury = 2131886308;
    public static int nav_mapa = 2131886309;
    public static int nav_patrole = 2131886310;
    public static int nav_piloci = 2131886311;
    public static int nowe_haslo = 2131886312;
    public static int obecne_haslo = 2131886313;
    public static int password_hint = 2131886315;
    public static int podejrzenia = 2131886321;
    public static int potwierdz = 2131886322;
    public static int potwierdzone = 2131886323;
    public static int powtorz_haslo = 2131886324;
    public static int rozpocznij_dyzur = 2131886327;
    public static int rozpocznij_patrol = 2131886328;
    public static int server_url_hint = 2131886334;
    public static int szukaj = 2131886344;
    public static int trasa = 2131886346;
    public static int usun = 2131886348;
    public static int uzytkownicy = 2131886349;
    public static int wspolrzedne = 2131886350;
    public static int wszyscy = 2131886351;
    public static int wyloguj = 2131886352;
    public static int wyslij = 2131886353;
    public static int zakoncz_dyzur = 2131886354;
    public static int zakoncz_patrol = 2131886355;
    public static int zamknij = 2131886356;
    public static int zapisz = 2131886357;
    public static int zglos_pozar = 2131886358;
    public static int zmien_haslo = 2131886359;

    private string() {}
  }

  public static final class style {
    public static int Theme_PAD = 2131952241;
    public static int Widget_PAD_BottomNavigation = 2131952732;
    public static int Widget_PAD_Button = 2131952733;
    public static int Widget_PAD_Button_Danger = 2131952734;
    public static int Widget_PAD_Button_Outline = 2131952735;
    public static int Widget_PAD_Card = 2131952736;
    public static int Widget_PAD_TextInput = 2131952737;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 2132082688;
    public static int network_security_config = 2132082689;

    private xml() {}
  }
}
