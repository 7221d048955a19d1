<script type="text/javascript">
/* Sends the add reservation settings of the page above to the app (bridge "reservation_data"). */
(function () {
    function setting(name) {
        return (typeof window[name] === 'undefined' || window[name] === null) ? '' : String(window[name]);
    }
    var names = ['reservePhoneNumber', 'reserveGroupSize', 'reserveQuickNotes', 'reserveAssignments',
        'reserveAddReservationButtonText', 'reserveAddReservationBackButtonText', 'reservePartyLimitGroupSize',
        'reservePartyMinPeopleSize', 'reservePartyMaxPeopleSize', 'reservePartyMinPeopleRestrictionMsg',
        'reservePartyMaxPeopleRestrictionMsg', 'reservePartyLimitFutureReservations',
        'reservePartyNumberOfDaysInAdvance', 'reservePartyFutureDayRestrictMsg', 'reservePartyNameRequiredMsg',
        'reservePartySizeRequiredMsg', 'reservePartyRequiredPhoneNumber', 'reservePartyValidPhoneNumber',
        'reserveParty10DigitPhone', 'reservePartyRequiredAssignment', 'reservePartyRequiredHour',
        'reservePartyRequiredMinute', 'reservePartySelectFutureDate', 'reserveRestrictBusinessHours',
        'reserveBusinessHours', 'reservePartyNamePlaceHolder', 'reservePartySizePlaceHolder',
        'reservePartyCountryCodePlaceHolder', 'reservePartyPhonePlaceHolder', 'reservePartyNotesPlaceHolder'];
    var settings = {};
    for (var i = 0; i < names.length; i++) {
        settings[names[i]] = setting(names[i]);
    }
    settings.reserveQuickNotesOptions = (typeof reserveQuickNotesOptions !== 'undefined' && reserveQuickNotesOptions instanceof Array) ? reserveQuickNotesOptions : [];
    if (typeof reservation_data !== 'undefined') {
        reservation_data.validateReservation(JSON.stringify(settings));
    }
})();
</script>
