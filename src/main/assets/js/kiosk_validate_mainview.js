<script type="text/javascript">
/* Sends the main view settings of the page above to the app (bridge "main_view_data"). */
(function () {
    function setting(name) {
        return (typeof window[name] === 'undefined' || window[name] === null) ? '' : String(window[name]);
    }
    var names = ['showWaitEstimates', 'showWaitEstimateOptions', 'showWaitEstimateAverageMinute',
        'showWaitEstimateRefresh', 'showJoinWaitListButton', 'joinWaitlistButtonText',
        'showAddReservationButton', 'addReservationButtonText', 'estimatedWaitStr', 'minutesStr'];
    var settings = {};
    for (var i = 0; i < names.length; i++) {
        settings[names[i]] = setting(names[i]);
    }
    if (typeof main_view_data !== 'undefined') {
        main_view_data.validateMainView(JSON.stringify(settings));
    }
})();
</script>
